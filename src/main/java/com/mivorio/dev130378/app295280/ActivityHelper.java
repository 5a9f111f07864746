package com.mivorio.dev130378.app295280;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

import java.util.Arrays;

/**
 * The action bar steps every screen shares. A screen's theme is its entry in the home screen's
 * tables (activity_000_classes and activity_000_labels): the entry's label titles the screen's
 * action bar and names the station in its share text.
 */
public final class ActivityHelper {
	public static int getThemeId(Context context) {
		String[] classes = context.getResources().getStringArray(R.array.activity_000_classes);
		return Arrays.asList(classes).indexOf(context.getClass().getSimpleName());
	}

	public static String getThemeName(Context context, int themeId) {
		return context.getResources().getStringArray(R.array.activity_000_labels)[themeId];
	}

	public static void setupActionBar(ActionBar bar, boolean showHome, boolean homeAsUp) {
		bar.setDisplayShowHomeEnabled(showHome);
		bar.setDisplayHomeAsUpEnabled(homeAsUp);
	}

	public static void applyTheme(Activity activity, ActionBar bar, int themeId) {
		bar.setTitle(getThemeName(activity, themeId));
	}

	public static void setTitle(ActionBar bar, CharSequence title) {
		bar.setTitle(title);
	}

	/**
	 * The items a screen leaves unhandled: home goes up to the home screen.
	 */
	public static boolean handleOptionsItem(Activity activity, MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			Intent upIntent = UiUtils.getUpTarget(activity);
			if (upIntent != null) {
				ActivityLauncher.launchWithInterstitial(activity, upIntent);
				return true;
			}
		}
		return false;
	}
}

package com.mivorio.dev130378.app295280;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

/**
 * Builds a screen's dialog 0, the about dialog: the app's name with an OK button.
 */
public final class DialogFactory {
	public static Dialog create(Activity activity) {
		return new AlertDialog.Builder(activity).setTitle(R.string.app_name).setPositiveButton(android.R.string.ok, null)
				.create();
	}
}

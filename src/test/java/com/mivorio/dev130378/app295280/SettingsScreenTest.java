/*
 * Opens the settings screen from the last home entry, reads the default play mode, picks another
 * one in the list preference's dialog, and checks both the summary and getPlayMode.
 */
package com.mivorio.dev130378.app295280;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.ListPreference;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {
	/**
	 * J11: the home screen's settings entry opens PodcastPreferences; the play mode chosen there
	 * shows as its summary and is what getPlayMode returns.
	 */
	@Test
	public void chosenPlayModeIsReadBack() {
		Activity000 home = Robolectric.buildActivity(Activity000.class).setup().get();
		ListView list = home.getListView();
		// The settings entry is the last row of the home list.
		int entry = list.getAdapter().getCount() - 1;
		list.performItemClick(null, entry, entry);
		Intent started = shadowOf(home).getNextStartedActivity();
		assertEquals(PodcastPreferences.class.getName(), started.getComponent().getClassName());

		PodcastPreferences settings = Robolectric.buildActivity(PodcastPreferences.class, started).setup().get();
		ListPreference playMode = (ListPreference) settings.findPreference("DEFAULT_PLAY_MODE");
		// Before any choice, the summary and getPlayMode both give the stream mode.
		assertEquals("Stream", playMode.getSummary());
		assertEquals(PlaybackMode.STREAM, PodcastPreferences.getPlayMode(settings));

		ListView prefs = settings.getListView();
		prefs.performItemClick(null, 0, 0);
		AlertDialog choices = (AlertDialog) ShadowDialog.getLatestDialog();
		// Choice 1 is "Download and play".
		shadowOf(choices).clickOnItem(1);
		choices.dismiss();
		// Idling runs the queued dialog callbacks, which store the choice and update the summary.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Download and play", playMode.getSummary());
		// Reading through the home activity gives the same value, so the choice is stored where
		// every context of the app can read it.
		assertEquals(PlaybackMode.DOWNLOAD_AND_PLAY, PodcastPreferences.getPlayMode(home));
	}
}

package com.mivorio.dev130378.app295280;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
	/**
	 * J12: a screen loads the interstitial ahead; with no ad to show, the next screen's start goes on
	 * at once, and again after the failed load has been tried once more.
	 */
	@Test
	public void screenStartWithNoAdGoesOn() {
		Activity000 home = Robolectric.buildActivity(Activity000.class).setup().get();
		AdHelper.init(home);
		assertNull(AdHelper.interstitial.currentAd);

		ActivityLauncher.launchNamedActivity(home, "PodcastPreferences", "settings");
		assertEquals(PodcastPreferences.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		ActivityLauncher.launchWithInterstitial(home, new Intent(home, PodcastPreferences.class));
		assertEquals(PodcastPreferences.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}
}

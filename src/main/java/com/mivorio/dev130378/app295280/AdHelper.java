package com.mivorio.dev130378.app295280;

import android.app.Activity;

/**
 * Loads the app's interstitial ahead, at the end of a screen's create, so that LifecycleHooks can
 * show it before the next screen starts.
 */
public final class AdHelper {
	static InterstitialController interstitial;

	public static void init(Activity activity) {
		if (interstitial == null) {
			interstitial = new InterstitialController(activity);
		}
		interstitial.load();
	}
}

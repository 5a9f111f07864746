package com.mivorio.dev130378.app295280;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * Forwards each step of a screen's lifecycle to the ad code: the content layout at create is where
 * AdFallbackManager looks for an ad network to show, and the network slots follow the screen's
 * start, resume, pause, restart, stop and destroy.
 */
public final class LifecycleHelper {
	private static final AdFallbackManager fallbackManager = new AdFallbackManager();

	public static void onCreate(Activity activity, LinearLayout contentLayout) {
		fallbackManager.getNextFallbackNetwork(activity, contentLayout);
	}

	public static void onStart(Activity activity) {
		AdFallbackManager.startNetworks(activity);
	}

	public static void onResume(Activity activity) {
		AdFallbackManager.resumeNetworks(activity);
	}

	public static void onPause(Activity activity) {
		AdFallbackManager.pauseNetworks(activity);
	}

	public static void onRestart() {
		AdFallbackManager.prepareNetworks();
	}

	public static void onStop(Activity activity) {
		AdFallbackManager.releaseNetworks();
	}

	public static void onDestroy(Activity activity) {
		AdFallbackManager.destroyNetworks();
	}

	/**
	 * Leaving the screen starts the next screen's search for an ad network from the first one.
	 */
	public static void onBackPressed(Activity activity) {
		fallbackManager.resetFallbackIndex();
	}
}

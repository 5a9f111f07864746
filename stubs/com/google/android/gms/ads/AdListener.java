package com.google.android.gms.ads;

/**
 * Stand-in for the ad SDK's AdListener (com.google.android.gms.ads), which can't be had here: the
 * callbacks the app's InterstitialAdListener overrides.
 */
public abstract class AdListener {
	public void onAdClosed() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}

	public void onAdLoaded() {
	}
}

package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the ad SDK's InterstitialAd (com.google.android.gms.ads), which can't be had here.
 * It never has an ad: every load ends at once in onAdFailedToLoad(ERROR_CODE_NO_FILL), so it is
 * never loaded and never shown.
 */
public final class InterstitialAd {
	private AdListener adListener;

	public InterstitialAd(Context context) {
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd(AdRequest request) {
		adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
	}

	public boolean isLoaded() {
		return false;
	}

	public void show() {
	}
}

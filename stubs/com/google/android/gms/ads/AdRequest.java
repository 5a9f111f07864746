package com.google.android.gms.ads;

/**
 * Stand-in for the ad SDK's AdRequest (com.google.android.gms.ads), which can't be had here: the
 * request an interstitial loads, and the "no fill" error code.
 */
public final class AdRequest {
	public static final int ERROR_CODE_NO_FILL = 3;

	private AdRequest() {
	}

	public static final class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}

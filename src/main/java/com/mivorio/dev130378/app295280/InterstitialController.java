package com.mivorio.dev130378.app295280;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * The app's interstitial: AdHelper loads it ahead, LifecycleHooks shows it before the next screen
 * starts. The start runs when the ad closes, or at once when there is no ad; while an ad is still
 * loading it waits for the load to end. A failed load is tried again a minute later.
 */
final class InterstitialController extends InterstitialHelperBase implements Runnable {
	private static final long RETRY_DELAY = 60000L;

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	InterstitialAd currentAd;
	private Activity pendingActivity;
	private Runnable pendingAction;

	InterstitialController(Context context) {
		this.context = context.getApplicationContext();
	}

	/**
	 * Requests an ad unless one is loading or loaded.
	 */
	void load() {
		if (currentAd == null) {
			currentAd = new InterstitialAd(context);
			currentAd.setAdListener(new InterstitialAdListener(this));
			currentAd.loadAd(new AdRequest.Builder().build());
		}
	}

	void show(Activity activity, Runnable action) {
		if (currentAd == null) {
			action.run();
			return;
		}
		pendingActivity = activity;
		pendingAction = action;
		if (currentAd.isLoaded()) {
			showAd();
		}
	}

	void notifyLoaded() {
		if (pendingAction != null) {
			if (currentAd.isLoaded()) {
				showAd();
			} else {
				runPendingAction();
			}
		}
	}

	void notifyClosed() {
		runPendingAction();
		load();
	}

	void scheduleRetry() {
		handler.removeCallbacks(this);
		handler.postDelayed(this, RETRY_DELAY);
	}

	@Override
	public void run() {
		load();
	}

	private void showAd() {
		pauseAudioService(pendingActivity);
		currentAd.show();
	}

	private void runPendingAction() {
		Runnable action = pendingAction;
		pendingActivity = null;
		pendingAction = null;
		if (action != null) {
			action.run();
		}
	}
}

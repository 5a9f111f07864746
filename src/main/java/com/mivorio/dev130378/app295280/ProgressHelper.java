package com.mivorio.dev130378.app295280;

import android.os.Handler;
import android.os.Looper;

/**
 * Blinks the time view while the player is paused: start() runs the blink step every half second
 * until stop(); the caller then shows the view again.
 */
public final class ProgressHelper implements Runnable {
	private static final long BLINK_INTERVAL = 500L;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable blinkStep;

	public ProgressHelper(Runnable blinkStep) {
		this.blinkStep = blinkStep;
	}

	public void start() {
		handler.removeCallbacks(this);
		handler.postDelayed(this, BLINK_INTERVAL);
	}

	public void stop() {
		handler.removeCallbacks(this);
	}

	@Override
	public void run() {
		blinkStep.run();
		handler.postDelayed(this, BLINK_INTERVAL);
	}
}

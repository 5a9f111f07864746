/*
 * Works out once whether the activity should show home as up, and caches the answer for every
 * later call.
 */
package com.mivorio.dev130378.app295280;

import android.app.Activity;

public final class HomeUpPolicy {
	private boolean initialized;
	private boolean useHomeAsUp;

	/**
	 * Only the first call's arguments count; later calls return the cached value whatever activity
	 * or qualifiers they pass.
	 */
	public final boolean shouldUseHomeAsUp(Activity activity, String shortQualifiers) {
		if(!this.initialized) {
			String debugText = "shouldUseHomeAsUp called from " + activity;
			// True when the qualifiers are anything but "none", or when UiUtils finds an up target
			// for the activity.
			this.useHomeAsUp = !"none".equals(shortQualifiers) || UiUtils.getUpTarget(activity) != null;
			this.initialized = true;
		}

		return this.useHomeAsUp;
	}
}

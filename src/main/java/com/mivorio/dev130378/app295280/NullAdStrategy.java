package com.mivorio.dev130378.app295280;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * A disabled strategy that never attaches, is never visible, and reports placement 0.
 */
public final class NullAdStrategy extends AdStrategy {
	@Override
	protected final int getPlacement() {
		return 0;
	}

	@Override
	protected final boolean isEnabled() {
		return false;
	}

	@Override
	protected final boolean isViewVisible(Activity activity, View view) {
		return false;
	}

	@Override
	public final boolean attachTo(Activity activity, ViewGroup container, AdContainer callback) {
		return false;
	}
}

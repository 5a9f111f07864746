/*
 * Like EmptyAdStrategy: priority 0, never available, and every show request is turned down with
 * false and no side effects.
 */
package com.mivorio.dev130378.app295280;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class NullAdStrategy extends AdStrategy {
	@Override
	protected final int getPriority() {
		return 0;
	}

	@Override
	protected final boolean isAvailable() {
		return false;
	}

	@Override
	protected final boolean showInView(Activity activity, View view) {
		return false;
	}

	@Override
	public final boolean showInGroup(Activity activity, ViewGroup container, AdContainer callback) {
		return false;
	}
}

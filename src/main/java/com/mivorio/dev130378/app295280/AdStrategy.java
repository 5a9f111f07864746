package com.mivorio.dev130378.app295280;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * An ad network slot of AdFallbackManager. A network that has no ad SDK behind it is never
 * available, shows nothing and has nothing to do in the screen's lifecycle.
 */
public class AdStrategy {
	FallbackListener listener;
	boolean enabled;

	protected boolean isAvailable() {
		return false;
	}

	protected boolean showInView(Activity activity, View target) {
		return false;
	}

	public boolean showInGroup(Activity activity, ViewGroup parent, AdContainer adContainer) {
		return false;
	}

	protected int getPriority() {
		return 0;
	}

	void start(Activity activity) {
	}

	void resume(Activity activity) {
	}

	void pause(Activity activity) {
	}
}

package com.mivorio.dev130378.app295280;

import android.app.Activity;
import android.view.View;

/**
 * What an ad network reports back to AdFallbackManager: start the search over, or move on to the
 * next network for the ad container.
 */
public interface FallbackListener {
	void resetFallbackIndex();

	void getNextFallbackNetwork(Activity activity, View adContainer);
}

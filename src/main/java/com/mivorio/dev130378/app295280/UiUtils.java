package com.mivorio.dev130378.app295280;

import android.app.Activity;
import android.content.Intent;

public final class UiUtils {
	/**
	 * The home screen is the parent of every other screen; the home screen itself has none.
	 */
	public static Intent getUpTarget(Activity activity) {
		if (activity instanceof Activity000) {
			return null;
		}
		return new Intent(activity, Activity000.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	}
}

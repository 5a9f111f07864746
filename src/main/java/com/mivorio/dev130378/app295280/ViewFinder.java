package com.mivorio.dev130378.app295280;

import android.view.View;

/**
 * Finds a view by id inside a container.
 */
public final class ViewFinder {
	public static View findViewWithId(View container, int id) {
		return container.findViewById(id);
	}
}

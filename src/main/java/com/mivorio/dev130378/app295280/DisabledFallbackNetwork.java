/*
 * AdStrategy that is permanently inert. isAvailable and both show methods return false and ignore
 * their arguments, and its priority is fixed at 0.
 */
package com.mivorio.dev130378.app295280;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class DisabledFallbackNetwork extends AdStrategy {
    @Override
    protected final boolean isAvailable() {
        return false;
    }

    @Override
    protected final boolean showInView(Activity activity, View target) {
        return false;
    }

    @Override
    public final boolean showInGroup(Activity activity, ViewGroup parent, AdContainer adContainer) {
        return false;
    }

    @Override
    protected final int getPriority() {
        return 0;
    }
}

package com.mivorio.dev130378.app295280;

import android.app.Activity;

/**
 * The steps around an in-app navigation started by ActivityLauncher.
 */
public final class LifecycleHooks {
    public static void beforeStart() {
    }

    public static void start(Activity source, ActivityStartAction action) {
        action.run();
    }
}

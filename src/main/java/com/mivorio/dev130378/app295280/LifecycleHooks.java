package com.mivorio.dev130378.app295280;

import android.app.Activity;

/**
 * The steps around an in-app navigation started by ActivityLauncher.
 */
public final class LifecycleHooks {
    public static void beforeStart() {
    }

    /**
     * The start goes through the app's interstitial once a screen has loaded one.
     */
    public static void start(Activity source, ActivityStartAction action) {
        if (AdHelper.interstitial != null) {
            AdHelper.interstitial.show(source, action);
        } else {
            action.run();
        }
    }
}

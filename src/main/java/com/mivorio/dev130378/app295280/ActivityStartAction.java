package com.mivorio.dev130378.app295280;

import android.app.Activity;
import android.content.Intent;

/**
 * A deferred start of an activity, run by LifecycleHooks once the screen may change.
 */
public final class ActivityStartAction implements Runnable {
    private final Activity source;
    private final Intent intent;

    public ActivityStartAction(Activity source, Intent intent) {
        this.source = source;
        this.intent = intent;
    }

    @Override
    public final void run() {
        this.source.startActivity(this.intent);
    }
}

package com.mivorio.dev130378.app295280;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Brings the activity's cache states in line once the cache service has loaded its index.
 */
public class Radio52825$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio52825 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        Radio52825 current = activity;
        current.trackInfoLoadTask = new Radio52825CacheRefreshTask();
        current.trackInfoLoadTask.radio = current;
        current.trackInfoLoadTask.execute();
    }
}

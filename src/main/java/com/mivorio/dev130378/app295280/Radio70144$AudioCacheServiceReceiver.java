package com.mivorio.dev130378.app295280;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Brings the activity's cache states in line once the cache service has loaded its index.
 */
public class Radio70144$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio70144 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.metadataTask = new CacheSyncTask3();
        activity.metadataTask.radio = activity;
        activity.metadataTask.execute();
    }
}

package com.mivorio.dev130378.app295280;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Brings the activity's cache states in line once the cache service has loaded its index.
 */
public class Radio40971$AudioCacheServiceReceiver extends BroadcastReceiver
{
    Radio40971 activity;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        activity.refreshTask = new AlternateCacheRefreshTask();
        activity.refreshTask.radio = activity;
        activity.refreshTask.execute();
    }
}

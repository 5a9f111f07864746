package com.mivorio.dev130378.app295280;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Brings the activity's cache states in line once the cache service has loaded its index.
 */
public class Radio52828$AudioCacheServiceReceiver extends BroadcastReceiver {
		Radio52828 activity;

        @Override
        public void onReceive(final Context context, final Intent intent) {
            activity.trackInfoTask = new CacheSyncTask();
            activity.trackInfoTask.activity = activity;
            activity.trackInfoTask.execute();
        }
    }

package com.mivorio.dev130378.app295280;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Brings the activity's cache states in line once the cache service has loaded its index.
 */
public class Radio70143$AudioCacheServiceReceiver extends BroadcastReceiver {
	Radio70143 activity;

	@Override
	public void onReceive(final Context context, final Intent intent) {
		Radio70143.usesAudioCache();
		activity.cacheSyncTask = new CacheSyncTask2();
		activity.cacheSyncTask.radio = activity;
		activity.cacheSyncTask.execute();
	}
}

package com.mivorio.dev130378.app295280;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Brings the activity's cache states in line once the cache service has loaded its index.
 */
public class Radio70147$AudioCacheServiceReceiver extends BroadcastReceiver {

	Radio70147 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		Radio70147 radio70147 = activity;
		radio70147.backgroundTask = new CacheRefreshTask();
		radio70147.backgroundTask.radio = radio70147;
		radio70147.backgroundTask.execute();
	}
}

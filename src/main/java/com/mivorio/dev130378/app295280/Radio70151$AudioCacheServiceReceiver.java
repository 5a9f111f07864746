/*
 * Broadcast receiver that keeps a back reference to the radio activity in the activity field,
 * which no constructor assigns. On a broadcast it only copies that reference into a local.
 */
package com.mivorio.dev130378.app295280;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio70151$AudioCacheServiceReceiver extends BroadcastReceiver {

	Radio70151 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		Radio70151 currentActivity = activity;
	}

}

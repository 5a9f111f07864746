/*
 * A broadcast receiver for the radio activity that copies its activity field to a local and
 * otherwise does nothing.
 */
package com.mivorio.dev130378.app295280;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio70147$AudioCacheServiceReceiver extends BroadcastReceiver {

	Radio70147 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		Radio70147 radio70147 = activity;
	}
}

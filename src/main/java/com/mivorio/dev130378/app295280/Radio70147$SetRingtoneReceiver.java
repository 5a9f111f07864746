/*
 * Receives the ringtone service's success and error broadcasts for the radio activity; both
 * actions are matched, but neither leads to any action.
 */
package com.mivorio.dev130378.app295280;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio70147$SetRingtoneReceiver extends BroadcastReceiver {
	
	final Radio70147 activity;

	public Radio70147$SetRingtoneReceiver(Radio70147 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev130378.app295280.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("com.mivorio.dev130378.app295280.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}

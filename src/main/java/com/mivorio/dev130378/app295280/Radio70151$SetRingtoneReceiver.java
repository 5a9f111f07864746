/*
 * Receiver for the ringtone service's results on the radio activity. It tells the ringtone-set
 * action apart from the error action, but neither branch changes the activity or shows a message.
 */
package com.mivorio.dev130378.app295280;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio70151$SetRingtoneReceiver extends BroadcastReceiver {

	final Radio70151 activity;

	public Radio70151$SetRingtoneReceiver(Radio70151 activity) {
		super();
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

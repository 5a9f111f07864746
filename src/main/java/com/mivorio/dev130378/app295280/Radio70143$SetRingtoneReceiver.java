/*
 * Listens for the ringtone service's RINGTONE_SET and ERROR broadcasts, but both branches are
 * empty, so receiving either changes nothing.
 */
package com.mivorio.dev130378.app295280;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio70143$SetRingtoneReceiver extends BroadcastReceiver {
	final Radio70143 activity;

	public Radio70143$SetRingtoneReceiver(final Radio70143 activity) {
		super();

		this.activity = activity;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();
		if("com.mivorio.dev130378.app295280.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if("com.mivorio.dev130378.app295280.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}

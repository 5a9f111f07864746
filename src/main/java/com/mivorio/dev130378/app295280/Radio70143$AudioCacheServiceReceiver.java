/*
 * On any broadcast, only calls the activity's static usesAudioCache() and drops its result; the
 * activity field is never assigned in this class.
 */
package com.mivorio.dev130378.app295280;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio70143$AudioCacheServiceReceiver extends BroadcastReceiver {
	Radio70143 activity;

	@Override
	public void onReceive(final Context context, final Intent intent) {
		Radio70143.usesAudioCache();
	}
}

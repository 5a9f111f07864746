/*
 * Receives the ringtone service's broadcasts that report whether a track was set as a ringtone or
 * failed. Both actions are matched, and neither branch takes any action.
 */
package com.mivorio.dev130378.app295280;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio52828$SetRingtoneReceiver extends BroadcastReceiver {
		final Radio52828 activity;

        public Radio52828$SetRingtoneReceiver(final Radio52828 activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            if ("com.mivorio.dev130378.app295280.SetRingtoneService.RINGTONE_SET".equals(action)) {

            } else if ("com.mivorio.dev130378.app295280.SetRingtoneService.ERROR".equals(action)) {

            }
        }
    }

/*
 * Keeps the activity given to its constructor and receives the ringtone service's set and error
 * broadcasts; onReceive only compares the action with those two names and changes no activity
 * state.
 */
package com.mivorio.dev130378.app295280;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio52825$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio52825 activity;

    public Radio52825$SetRingtoneReceiver(Radio52825 connection) {
        activity = connection;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!"com.mivorio.dev130378.app295280.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.mivorio.dev130378.app295280.SetRingtoneService.ERROR".equals(action);
        }
    }
}

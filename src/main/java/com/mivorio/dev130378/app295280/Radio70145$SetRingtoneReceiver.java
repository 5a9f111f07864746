/*
 * Broadcast receiver the activity registers for the ringtone service's success and error
 * broadcasts; both actions are matched but neither branch changes any state.
 */
package com.mivorio.dev130378.app295280;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio70145$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio70145 radio;

    public Radio70145$SetRingtoneReceiver(Radio70145 radio) {
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if (Radio70145.ACTION_RINGTONE_SET.equals(action)) {

        }
        else if (Radio70145.ACTION_SETRINGTONE_ERROR.equals(action)) {

        }
    }
}

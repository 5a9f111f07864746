/*
 * Receiver registered in the activity's onStart for the RINGTONE_SET and ERROR broadcasts of
 * SetRingtoneService; it compares the action string but changes no state and shows nothing.
 */
package com.mivorio.dev130378.app295280;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio40971$SetRingtoneReceiver extends BroadcastReceiver {

    final Radio40971 activity;
    
    public Radio40971$SetRingtoneReceiver(Radio40971 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!"com.mivorio.dev130378.app295280.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.mivorio.dev130378.app295280.SetRingtoneService.ERROR".equals(action);
        }
    }
}

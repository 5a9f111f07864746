/*
 * Receives the ringtone service's result broadcasts for the list activity passed in at
 * construction; onReceive tells success from error only by comparing the intent action.
 */
package com.mivorio.dev130378.app295280;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio70144$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio70144 activity;

    public Radio70144$SetRingtoneReceiver(Radio70144 activity) {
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

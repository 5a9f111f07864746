/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts for the activity, which
 * registers it in onStart and unregisters it in onStop; neither action branch does anything.
 */
package com.mivorio.dev130378.app295280;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio70146$SetRingtoneReceiver extends BroadcastReceiver {
    /**
     * Activity that registered this receiver, supplied through the constructor.
     */
    final Radio70146 activity;
    
    public Radio70146$SetRingtoneReceiver(Radio70146 activity) {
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

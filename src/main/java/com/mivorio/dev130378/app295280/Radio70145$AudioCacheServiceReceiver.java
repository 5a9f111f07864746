/*
 * Broadcast receiver with a field for the activity; its onReceive leaves every intent it receives
 * without any effect.
 */
package com.mivorio.dev130378.app295280;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio70145$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio70145 radio;

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}

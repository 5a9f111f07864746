/*
 * Broadcast receiver that holds a Radio70150 reference, but its onReceive body is empty, so every
 * broadcast delivered to it is ignored.
 */
package com.mivorio.dev130378.app295280;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio70150$AudioCacheServiceReceiver extends BroadcastReceiver {

    Radio70150 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}

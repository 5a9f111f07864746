/*
 * Broadcast receiver that keeps a reference to the activity; its onReceive takes no action for any
 * intent.
 */
package com.mivorio.dev130378.app295280;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio70146$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio70146 activity;
    
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}

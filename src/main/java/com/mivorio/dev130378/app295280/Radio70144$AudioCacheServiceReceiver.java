/*
 * Broadcast receiver that keeps a reference to the list activity; its onReceive returns without
 * reading the intent.
 */
package com.mivorio.dev130378.app295280;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio70144$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio70144 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}

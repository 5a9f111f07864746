/*
 * A broadcast receiver that keeps a Radio52825 activity reference; onReceive copies that reference
 * into a local and does nothing more.
 */
package com.mivorio.dev130378.app295280;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio52825$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio52825 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        Radio52825 current = activity;
    }
}

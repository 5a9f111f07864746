/*
 * Broadcast receiver that keeps a reference to the activity; receiving a broadcast changes no
 * state.
 */
package com.mivorio.dev130378.app295280;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio40971$AudioCacheServiceReceiver extends BroadcastReceiver
{
    Radio40971 activity;

    @Override
    public void onReceive(Context context, Intent intent)
    {
    }
}

package com.mivorio.dev130378.app295280;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Brings the activity's cache states in line once the cache service has loaded its index.
 */
public class Radio70145$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio70145 radio;

    @Override
    public void onReceive(Context context, Intent intent) {
        radio.trackInfoTask = new PlaylistCacheTask();
        radio.trackInfoTask.radio = radio;
        radio.trackInfoTask.execute();
    }
}

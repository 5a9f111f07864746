/*
 * Receives broadcasts from the audio cache service for the radio screen; every broadcast is
 * accepted and none changes anything.
 */
package com.mivorio.dev130378.app295280;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio52828$AudioCacheServiceReceiver extends BroadcastReceiver {
		Radio52828 activity;

        @Override
        public void onReceive(final Context context, final Intent intent) {
            // Cache service broadcasts need no handling here.
        }
    }

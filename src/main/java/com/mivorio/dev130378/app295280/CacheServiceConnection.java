/*
 * Connects the Radio40971 screen to the audio cache service. On connect it stores the service,
 * sets cacheBound and asks the service to load the screen's cache file. On disconnect it clears
 * both.
 */
package com.mivorio.dev130378.app295280;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection implements ServiceConnection {
    final Radio40971 radio;

    CacheServiceConnection( Radio40971 radio ) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected( ComponentName name, IBinder service ) {
        ServiceBinder binder2 = (ServiceBinder) service;
        radio.audioCacheService = (AudioCacheService) binder2.getService();
        radio.cacheBound = true;
        // Runs on every connect, so a rebind requests the file again.
        radio.audioCacheService.requestCache( "Radio40971_cache.dat" );
    }

    @Override
    public final void onServiceDisconnected( ComponentName name ) {
        radio.cacheBound = false;
        radio.audioCacheService = null;
    }

}

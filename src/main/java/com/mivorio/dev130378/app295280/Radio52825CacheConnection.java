/*
 * Binds the Radio52825 screen to the audio cache service. On connect it stores the service taken
 * from the binder, marks it bound and calls requestCache with Radio52825_cache.dat; on disconnect
 * it clears both the flag and the reference.
 */
package com.mivorio.dev130378.app295280;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Tracks the cache service binding; cacheBound follows whether it is bound.
 */
final class Radio52825CacheConnection implements ServiceConnection {

    final Radio52825 radio;

    Radio52825CacheConnection(Radio52825 parent) {
        radio = parent;
    }

    @Override
    public void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        // The binder must be a ServiceBinder whose service is an AudioCacheService, or these casts
        // throw ClassCastException.
        radio.audioCacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        radio.cacheBound = true;
        radio.audioCacheService.requestCache("Radio52825_cache.dat");
    }

    @Override
    public void onServiceDisconnected(ComponentName componentname)
    {
        radio.cacheBound = false;
        radio.audioCacheService = null;
    }
}

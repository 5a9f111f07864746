/*
 * Binds the Radio52826 screen to the audio cache service. On connect it stores the service from
 * the binder, marks it bound, loads Radio52826_cache.dat and reads the playback mode. On
 * disconnect it clears the flag, clears the screen's cache state through
 * Radio52826.clearCacheState and reads the playback mode again.
 */
package com.mivorio.dev130378.app295280;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Follows the cache service binding; cacheBound is true only while bound.
 */
final class Radio52826CacheConnection implements ServiceConnection {

    final Radio52826 radio;

    Radio52826CacheConnection(Radio52826 parent) {
        radio = parent;
    }

    @Override
    public void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        // The binder must be a ServiceBinder whose service is an AudioCacheService, or these casts
        // throw ClassCastException.
        radio.audioCacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        radio.cacheBound = true;
        radio.audioCacheService.loadCache("Radio52826_cache.dat");
        Radio52826.readPlaybackMode();
    }

    @Override
    public void onServiceDisconnected(ComponentName componentname)
    {
        radio.cacheBound = false;
        Radio52826.clearCacheState(radio);
        Radio52826.readPlaybackMode();
    }
}

/*
 * Keeps a Radio70145 screen's audioCacheService and cacheBound fields in step with its binding to
 * the cache service, and requests the screen's cache file as soon as the service connects.
 */
package com.mivorio.dev130378.app295280;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio70145CacheServiceConnection
    implements ServiceConnection
{

    Radio70145CacheServiceConnection(Radio70145 radio70145)
    {
        radio = radio70145;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        // The binder must be a ServiceBinder that holds an AudioCacheService, or the casts throw.
        radio.audioCacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        radio.cacheBound = true;
        radio.audioCacheService.requestCache("Radio70145_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        // cacheBound is cleared before audioCacheService is.
        radio.cacheBound = false;
        radio.audioCacheService = null;
    }

    private final Radio70145 radio;
}

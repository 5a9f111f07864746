/*
 * Links the Radio70150 screen to the audio cache service. Connecting stores the service, sets
 * cacheBound and asks for the cache Radio70150_cache.dat. Disconnecting clears both fields.
 */
package com.mivorio.dev130378.app295280;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio70150CacheServiceConnection
    implements ServiceConnection
{

    Radio70150CacheServiceConnection(Radio70150 radio70150)
    {
        radio = radio70150;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        radio.cacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        radio.cacheBound = true;
        // The cache is requested on every connection, immediately after the service reference is
        // stored.
        radio.cacheService.requestCache("Radio70150_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        // cacheBound is cleared before cacheService is.
        radio.cacheBound = false;
        radio.cacheService = null;
    }

    private final Radio70150 radio;
}

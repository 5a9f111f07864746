package com.mivorio.dev130378.app295280;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionAlt3
    implements ServiceConnection
{

    CacheServiceConnectionAlt3(Radio70150 radio70150)
    {
        radio = radio70150;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        // The binder must be a ServiceBinder holding an AudioCacheService.
        radio.cacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        radio.keepAlive = true;
        // The cache index is loaded from its own file as soon as the service binds.
        radio.cacheService.requestCache("Radio70150_cache.dat");
        Radio70150 radio70150 = radio;
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        // keepAlive is cleared before Radio70150.access$7500 runs.
        radio.keepAlive = false;
        radio.cacheService = null;
        Radio70150 radio70150 = radio;
    }

    private final Radio70150 radio;
}

package com.mivorio.dev130378.app295280;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection5
    implements ServiceConnection
{

    CacheServiceConnection5(Radio70149 radio70149)
    {
        radio = radio70149;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        // The binder must be a ServiceBinder holding an AudioCacheService.
        radio.cacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        radio.cacheBound = true;
        // The cache index is loaded as soon as the service binds, before any lookup.
        radio.cacheService.load("Radio70149_cache.dat");
        Radio70149 radio70149 = radio;
        Radio70149.access$4600();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        // cacheBound is cleared before Radio70149.access$7500 runs.
        radio.cacheBound = false;
        Radio70149.access$7500(radio);
        Radio70149 radio70149 = radio;
        Radio70149.access$4600();
    }

    private final Radio70149 radio;
}

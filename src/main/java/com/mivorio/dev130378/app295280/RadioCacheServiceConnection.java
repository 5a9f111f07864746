/*
 * Binds the audio cache service for a Radio70151 activity. On connection it stores the service,
 * marks it bound and requests a named cache file. On disconnection it clears both the flag and the
 * reference.
 */
package com.mivorio.dev130378.app295280;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class RadioCacheServiceConnection implements ServiceConnection {
    final Radio70151 radio;

    RadioCacheServiceConnection(Radio70151 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        radio.cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        radio.cacheBound = true;
        // Requested only once the service reference is set.
        radio.cacheService.requestCache("Radio70151_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        Radio70151 activity = this.radio;
        radio.cacheBound = false;
        activity.cacheService = null;
    }
}

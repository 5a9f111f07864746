/*
 * Binds the radio to the audio cache service: connecting stores the service, sets serviceReady and
 * asks the service for this screen's cache file, while disconnecting clears the flag and the
 * reference.
 */
package com.mivorio.dev130378.app295280;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio52828CacheServiceConnection implements ServiceConnection {
    private final Radio52828 radio;
    
    Radio52828CacheServiceConnection(Radio52828 radio) {
        this.radio = radio;
    }
    
    @Override
    public final void onServiceConnected(ComponentName component, IBinder binder) {
        // The cast throws ClassCastException if the binder is not a ServiceBinder.
        radio.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        radio.serviceReady = true;
        
        // Initialize cache persistence
        radio.audioCacheService.requestCache("Radio52828_cache.dat");
        
    }

    @Override
    public final void onServiceDisconnected(ComponentName component) {
        // Cleared before the service is.
        radio.serviceReady = false;
        radio.audioCacheService = null;

    }
}

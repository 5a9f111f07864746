/*
 * Completes a cache load that the service started. It listens for the loader's result broadcasts
 * and acts only on a result whose filename equals the service's loadingFile, so results for a file
 * no longer being loaded are dropped. A successful load swaps in the parceled cache, makes its
 * file current and re-announces the load. Cancel and error only re-announce the outcome and clear
 * the loading state.
 */
package com.mivorio.dev130378.app295280;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheLoaderReceiver extends BroadcastReceiver {
    final AudioCacheService service;

    public AudioCacheService$AudioCacheLoaderReceiver(AudioCacheService audiocacheservice) {
        super();
        service = audiocacheservice;
    }
    @Override public void onReceive(Context context, Intent intent) {
        Object obj = intent.getAction();
        if ("com.mivorio.dev130378.app295280.AudioCacheLoader.broadcast.LOADED".equals(obj)) {
            obj = intent.getStringExtra("com.mivorio.dev130378.app295280.extra.FILENAME");
            // A null filename or any name other than loadingFile falls through silently, leaving
            // loading and loadingFile as they were.
            if (obj != null && obj.equals(service.loadingFile) == true) {
                service.currentFile = ((String) (obj));
                // The parceled map replaces the service's whole in-memory cache, so entries from
                // the previously current file are no longer visible.
                service.cache = (AudioCacheMap) intent.getParcelableExtra("com.mivorio.dev130378.app295280.extra.AUDIO_CACHE");
                if (obj.equals(service.pendingFile) == true)
                    service.pendingFile = "";
                // The listener is attached before the LOADED broadcast goes out, so the new map
                // already has a listener when clients react to it.
                service.cache.setListener(new LoadedCacheListener(this));
                service.broadcastLoaded(((String) (obj)));
                service.loading = false;
                service.loadingFile = "";
            }
        } else
        if ("com.mivorio.dev130378.app295280.AudioCacheLoader.broadcast.CANCELLED".equals(obj)) {
            obj = intent.getStringExtra("com.mivorio.dev130378.app295280.extra.FILENAME");
            if (obj != null && obj.equals(service.loadingFile) == true) {
                service.broadcastCancelled(((String) (obj)));
                service.loading = false;
                service.loadingFile = "";
            }
        } else
        if ("com.mivorio.dev130378.app295280.AudioCacheLoader.broadcast.ERROR".equals(obj)) {
            obj = intent.getStringExtra("com.mivorio.dev130378.app295280.extra.FILENAME");
            if (obj != null && obj.equals(service.loadingFile) == true) {
                service.broadcastError();
                service.loading = false;
                service.loadingFile = "";
            }
        }
    }
}

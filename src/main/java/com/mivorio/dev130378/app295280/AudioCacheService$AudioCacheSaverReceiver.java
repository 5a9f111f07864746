/*
 * Finishes the second half of a cache switch: the service saves its current cache before loading
 * another, and this receiver waits for the saver's result. Only a result whose filename equals
 * savingFile is used. Whether the outcome is saved, cancelled or failed, the service re-announces
 * it, clears its saving state and then starts loading any file left in pendingFile, so a requested
 * switch goes ahead even when the save did not succeed.
 */
package com.mivorio.dev130378.app295280;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheSaverReceiver extends BroadcastReceiver {
    final AudioCacheService service;

    public AudioCacheService$AudioCacheSaverReceiver(AudioCacheService audiocacheservice) {
        super();
        service = audiocacheservice;
    }
    @Override public void onReceive(Context context, Intent intent) {
        Object obj = intent.getAction();
        if ("com.mivorio.dev130378.app295280.AudioCacheSaver.broadcast.SAVED".equals(obj)) {
            obj = intent.getStringExtra("com.mivorio.dev130378.app295280.extra.FILENAME");
            if (obj != null && obj.equals(service.savingFile) == true) {
                service.broadcastSaved(((String) (obj)));
                service.saving = false;
                service.savingFile = "";
                // Saving state is cleared before the pending load starts, and pendingFile is reset
                // afterwards so a pending request starts at most once. Example:
                // requestCache("b.dat") while "a.dat" is current leaves pendingFile "b.dat"; on
                // SAVED for "a.dat", loadCache("b.dat") runs.
                if (service.pendingFile != null && service.pendingFile.length() > 0) {
                    service.loadCache(service.pendingFile);
                    service.pendingFile = "";
                }
            }
        } else
        if ("com.mivorio.dev130378.app295280.AudioCacheSaver.broadcast.CANCELLED".equals(obj)) {
            obj = intent.getStringExtra("com.mivorio.dev130378.app295280.extra.FILENAME");
            if (obj != null && obj.equals(service.savingFile) == true) {
                // This is the same CANCELLED broadcast a cancelled load sends, so listeners see
                // only the filename, not whether a save or a load stopped.
                service.broadcastCancelled(((String) (obj)));
                service.saving = false;
                service.savingFile = "";
                if (service.pendingFile != null && service.pendingFile.length() > 0) {
                    service.loadCache(service.pendingFile);
                    service.pendingFile = "";
                }
            }
        } else
        if ("com.mivorio.dev130378.app295280.AudioCacheSaver.broadcast.ERROR".equals(obj)) {
            obj = intent.getStringExtra("com.mivorio.dev130378.app295280.extra.FILENAME");
            if (obj != null && obj.equals(service.savingFile) == true) {
                service.broadcastError();
                service.saving = false;
                service.savingFile = "";
                if (service.pendingFile != null && service.pendingFile.length() > 0) {
                    service.loadCache(service.pendingFile);
                    service.pendingFile = "";
                }
            }
        }
    }
}

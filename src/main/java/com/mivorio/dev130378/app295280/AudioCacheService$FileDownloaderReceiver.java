/*
 * Mirrors the file downloader's progress into the service's cache and re-broadcasts it to the rest
 * of the app. Each branch reads the FROM_URI extra and acts only when it is non-empty and the
 * cache already knows that URI, so downloads for URIs outside the cache change nothing.
 * Downloading and downloaded update the status and forward the target path, cancelled only sets
 * the status, and error sets the status and sends an error broadcast.
 */
package com.mivorio.dev130378.app295280;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$FileDownloaderReceiver extends BroadcastReceiver {

    public AudioCacheService$FileDownloaderReceiver(AudioCacheService audiocacheservice) {
        super();
        service = audiocacheservice;
    }
    @Override public void onReceive(Context context, Intent intent) {
        Object obj = intent.getAction();
        if ("com.mivorio.dev130378.app295280.FileDownloader.broadcast.DOWNLOADING".equals(obj)) {
            obj = intent.getStringExtra("com.mivorio.dev130378.app295280.extra.FROM_URI");
            // service.cache is used directly here; onDestroy unregisters this receiver before it
            // nulls the cache, so that ordering must be kept.
            if (obj != null && ((String) (obj)).length() > 0 && service.cache.isKnown(((String) (obj))) == true) {
                String s = intent.getStringExtra("com.mivorio.dev130378.app295280.extra.TO_PATH");
                service.cache.setStatus(((String) (obj)), CacheStatus.DOWNLOADING);
                service.broadcastDownloading(((String) (obj)), s);
            }
        }
        if ("com.mivorio.dev130378.app295280.FileDownloader.broadcast.DOWNLOADED".equals(obj)) {
            obj = intent.getStringExtra("com.mivorio.dev130378.app295280.extra.FROM_URI");
            if (obj != null && ((String) (obj)).length() > 0 && service.cache.isKnown(((String) (obj))) == true) {
                String s = intent.getStringExtra("com.mivorio.dev130378.app295280.extra.TO_PATH");
                // Both the downloaded flag and the DOWNLOADED status are recorded; the AUTOPLAY
                // extra defaults to false when the downloader leaves it out.
                service.cache.setDownloaded(((String) (obj)), true);
                service.cache.setStatus(((String) (obj)), CacheStatus.DOWNLOADED);
                boolean flag = intent.getBooleanExtra("com.mivorio.dev130378.app295280.extra.AUTOPLAY", false);
                service.broadcastDownloaded(((String) (obj)), s, flag);
            }
        } else
        if ("com.mivorio.dev130378.app295280.FileDownloader.broadcast.CANCELLED".equals(obj)) {
            obj = intent.getStringExtra("com.mivorio.dev130378.app295280.extra.FROM_URI");
            if (obj != null && ((String) (obj)).length() > 0 && service.cache.isKnown(((String) (obj))) == true)
                service.cache.setStatus(((String) (obj)), CacheStatus.CANCELLED);
        } else
        if ("com.mivorio.dev130378.app295280.FileDownloader.broadcast.ERROR".equals(obj)) {
            obj = intent.getStringExtra("com.mivorio.dev130378.app295280.extra.FROM_URI");
            if (obj != null && ((String) (obj)).length() > 0 && service.cache.isKnown(((String) (obj))) == true) {
                service.cache.setStatus(((String) (obj)), CacheStatus.ERROR);
                String message = intent.getStringExtra("com.mivorio.dev130378.app295280.extra.ERROR_MESSAGE");
                // A non-empty message is sent as the FILE extra of the error broadcast; without
                // one the FILE extra is empty.
                if (message != null && message.length() > 0)
                    service.broadcastFileError(message);
                else
                    service.broadcastError();
            }
        }
    }

    /**
     * Set once in the constructor; the receiver reads and writes the service's cache through it.
     */
    final AudioCacheService service;
}

/*
 * Reconciles the cache service's per-URL records with the radio's playlist on a background thread,
 * then refreshes the list adapter on the UI thread if anything changed. doInBackground reads the
 * radio's playlist, audioCacheService and audioService fields directly. For each entry it resets
 * the downloaded flag unless local caching keeps it, starts downloads for QUEUED items when
 * preloading is on, and sets the service's current item to playing, streaming or paused. Stale
 * PLAYING or STREAMING marks on other items become STOPPED, and the Boolean result decides whether
 * onPostExecute runs the refresh.
 */
package com.mivorio.dev130378.app295280;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Radio52827CacheRefreshTask extends AsyncTask {
    /**
     * Set by the creator before execute; doInBackground and onPostExecute dereference it without a
     * null check.
     */
    Radio52827 radio;

    @Override
    protected final Object doInBackground(Object[] params) {
        boolean changed = false;

        // Without a playlist or a bound cache service there is nothing to reconcile, so the task
        // reports no change and the adapter is left alone.
        if (radio.playlist == null || radio.audioCacheService == null) {
            return Boolean.FALSE;
        }

        boolean isCachingEnabled = PrefsHelper.canReadCache();
        boolean isPreloadingEnabled = PrefsHelper.canWriteCache();

        // With no playback service bound, the else branch only resets downloaded flags and writes
        // no playing status.
        if (radio.audioService != null) {
            // The current item is taken from the service only when it holds this same playlist;
            // otherwise entries are compared with AudioItem.empty().
            boolean isSamePlaylist = radio.playlist.matches(radio.audioService.getPlaylist());
            AudioItem currentItem = isSamePlaylist ? 
                                  radio.audioService.getCurrentItem() : 
                                  AudioItem.empty();

            int count = radio.playlist.size();
            for (int i = 0; i < count; i++) {
                // Cancelling ends the pass early and keeps the writes already made; AsyncTask then
                // calls the empty onCancelled instead of onPostExecute.
                if (isCancelled()) break;

                AudioItem item = radio.playlist.getItem(i);
                if (item == null) continue;

                String path = item.getUrl();
                boolean isCurrentItem = item.isSameItem(currentItem);

                // Only URLs the cache service already tracks are adjusted here, though the current
                // item below gets a status even when its URL is unknown.
                if (radio.audioCacheService.isKnown(path)) {
                    CacheItem cache = radio.audioCacheService.getItem(path);
                    
                    if (cache.isCached()) {
                        // A cached entry keeps its downloaded flag only if canReadCache is true
                        // and isCachedLocally confirms the path; with canReadCache false, every
                        // cached entry is reset.
                        boolean isProtected = isCachingEnabled && radio.isCachedLocally(path);
                        if (!isProtected) {
                            radio.audioCacheService.setDownloaded(path, false);
                            changed = true;
                        }
                    }

                    CacheStatus state = cache.getState();
                    // A QUEUED entry downloads only with preloading on, a cacheable item and no
                    // cached copy; a PLAYING or STREAMING entry that is not the service's current
                    // item is set to STOPPED.
                    if (isPreloadingEnabled && state == CacheStatus.QUEUED) {
                        if (item.isCacheable() && !cache.isCached()) {
                            radio.audioCacheService.download(item.getUrl(), false, false);
                        }
                    } else if ((state == CacheStatus.PLAYING || state == CacheStatus.STREAMING) &&
                             (!isSamePlaylist || !isCurrentItem)) {
                        radio.audioCacheService.setStatus(path, CacheStatus.STOPPED);
                        changed = true;
                    }
                }

                // The current item follows the service: STREAMING or PLAYING while playing, PAUSED
                // when paused, and untouched otherwise.
                if (isSamePlaylist && isCurrentItem) {
                    if (radio.audioService.isPlaying()) {
                        if (radio.audioService.isStreaming()) {
                            radio.audioCacheService.setStatus(path, CacheStatus.STREAMING);
                            changed = true;
                        } else {
                            radio.audioCacheService.setStatus(path, CacheStatus.PLAYING);
                            changed = true;
                        }
                    } else if (radio.audioService.isPaused()) {
                        radio.audioCacheService.setStatus(path, CacheStatus.PAUSED);
                        changed = true;
                    }
                }
            }
        } else {
            int count = radio.playlist.size();
            for (int i = 0; i < count; i++) {
                if (isCancelled()) break;

                AudioItem item = radio.playlist.getItem(i);
                if (item == null) continue;

                String path = item.getUrl();
                if (radio.audioCacheService.isKnown(path)) {
                    CacheItem cache = radio.audioCacheService.getItem(path);
                    if (cache.isCached()) {
                        boolean isProtected = isCachingEnabled && radio.isCachedLocally(path);
                        if (!isProtected) {
                            radio.audioCacheService.setDownloaded(path, false);
                            changed = true;
                        }
                    }
                }
            }
        }

        // True if any flag or status was written during the pass.
        return new Boolean(changed);
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean changed = (Boolean) result;
        // Runs on the UI thread; the cast requires the list adapter to be a BaseAdapter.
        if (!isCancelled() && changed) {
            BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
            
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Empty, so a cancelled pass keeps its partial writes and triggers no adapter refresh.
     */
    @Override
    protected final void onCancelled() {
    }
}

/*
 * Sweeps Radio52826's playlist in the background and adjusts each item's CacheState through the
 * audio cache service; onPostExecute redraws the list once if any call marked a change. With a
 * bound audioService, every item goes through the cache step, the queued-or-playing step and the
 * current-track step; without one, only the cache step runs. A null playlist or audioCacheService
 * returns false at once.
 */
package com.mivorio.dev130378.app295280;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Refreshes the cache states of the playlist items
 */
final class Radio52826CacheRefreshTask extends AsyncTask {
    Radio52826 radio;

    @Override
    protected final Object doInBackground(Object[] params) {
        boolean changed = false;

        // Early return for invalid state
        if (radio.playlist == null || radio.audioCacheService == null) {
            return new Boolean(changed);
        }

        // Both flags are read once per sweep, not once per item.
        boolean cachingEnabled = PrefsHelper.a();
        boolean preloadEnabled = PrefsHelper.b();

        if (radio.audioService != null) {
            boolean isCurrentPlaylist = radio.playlist.b(radio.audioService.t());
            // isPlaying only counts together with isCurrentPlaylist, so for another playlist no
            // item is treated as the current track.
            AudioItem currentTrack = isCurrentPlaylist ? 
                    radio.audioService.z() : AudioItem.a();

            int count = radio.playlist.c();
            for (int i = 0; i < count; i++) {
                // A cancel stops the sweep between items; the changes already made stay, and
                // onPostExecute is not called.
                if (isCancelled()) break;

                AudioItem item = radio.playlist.b(i);
                if (item == null) continue;

                String path = item.b();
                boolean isPlaying = item.a(currentTrack);

                // Check existing cache
                if (radio.audioCacheService.b(path)) {
                    CacheItem cache = radio.audioCacheService.a(path);
                    
                    if (cache.c()) {
                        // The call below runs unless both cachingEnabled and
                        // radio.isTrackProtected(path) hold; e.g. with cachingEnabled false, every
                        // item whose cache.c() is true goes through it.
                        boolean protectionLifted = cachingEnabled && 
                                radio.isTrackProtected(path);
                        if (!protectionLifted) {
                            radio.audioCacheService.a(path, false);
                            changed = true;
                        }
                    }

                    CacheState state = cache.b();

                    // Handle preloading
                    if (preloadEnabled && state == CacheState.QUEUED) {
                        // The request is made only when item.l() holds and item.e().b() does not;
                        // a QUEUED item with preloading on never reaches the stop step below.
                        if (item.l() && !item.e().b()) {
                            radio.audioCacheService.a(
                                    item.b(), false, false);
                        }
                    } 
                    // Update playing states
                    else if ((state == CacheState.PLAYING || 
                            state == CacheState.STREAMING) &&
                            (!isCurrentPlaylist || !isPlaying)) {
                        // Only items that are not the current track of this playlist move from
                        // PLAYING or STREAMING to STOPPED.
                        radio.audioCacheService.a(path, 
                                CacheState.STOPPED);
                        changed = true;
                    }
                }

                // Update current track state
                if (isCurrentPlaylist && isPlaying) {
                    // Runs for every item, whether or not it passed the cache check; e.g. B() true
                    // and F() false gives PLAYING, B() false and C() true gives PAUSED, and both
                    // false change nothing.
                    if (radio.audioService.B()) {
                        if (radio.audioService.F()) {
                            radio.audioCacheService.a(path, 
                                    CacheState.STREAMING);
                            changed = true;
                        } else {
                            radio.audioCacheService.a(path, 
                                    CacheState.PLAYING);
                            changed = true;
                        }
                    } else if (radio.audioService.C()) {
                        radio.audioCacheService.a(path, 
                                CacheState.PAUSED);
                        changed = true;
                    }
                }
            }
        } else {
            // No playback service bound
            int count = radio.playlist.c();
            // Without a player only the cache step applies, with the same protectionLifted rule as
            // above.
            for (int i = 0; i < count; i++) {
                if (isCancelled()) break;

                AudioItem item = radio.playlist.b(i);
                if (item == null) continue;

                String path = item.b();
                if (radio.audioCacheService.b(path)) {
                    CacheItem cache = radio.audioCacheService.a(path);
                    if (cache.c()) {
                        boolean protectionLifted = cachingEnabled && 
                                radio.isTrackProtected(path);
                        if (!protectionLifted) {
                            radio.audioCacheService.a(path, false);
                            changed = true;
                        }
                    }
                }
            }
        }

        return new Boolean(changed);
    }

    @Override
    protected final void onPostExecute(Object result) {
        boolean changed = ((Boolean) result).booleanValue();
        // Nothing is redrawn when no call marked a change.
        if (!isCancelled() && changed) {
            BaseAdapter adapter = (BaseAdapter) 
                                       radio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected final void onCancelled() {
    }
}

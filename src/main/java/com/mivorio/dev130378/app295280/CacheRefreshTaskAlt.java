package com.mivorio.dev130378.app295280;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass that brings playlist cache entries in line with playback state for Radio52827.
 * It returns true only if an entry changed.
 */
final class CacheRefreshTaskAlt extends AsyncTask {
    /**
     * Must be set before execute(), because doInBackground dereferences it without a null check.
     */
    Radio52827 radio;

    @Override
    protected final Object doInBackground(Object[] params) {
        boolean changed = false;

        if (radio.playlist == null || radio.audioCacheService == null) {
            // Without a playlist and a cache service there is nothing to sync, and FALSE skips the
            // redraw.
            return Boolean.FALSE;
        }

        boolean isCachingEnabled = PrefsHelper.a();
        boolean isPreloadingEnabled = PrefsHelper.b();

        if (radio.audioService != null) {
            // isCurrentItem only matters when isSamePlaylist is true, since both must hold for the
            // live-state update below.
            boolean isSamePlaylist = radio.playlist.b(radio.audioService.t());
            AudioItem currentItem = isSamePlaylist ? 
                                  radio.audioService.z() : 
                                  AudioItem.a();

            int count = radio.playlist.c();
            for (int i = 0; i < count; i++) {
                // Checked per item. Cache changes made before cancellation are kept.
                if (isCancelled()) break;

                AudioItem item = radio.playlist.b(i);
                if (item == null) continue;

                String path = item.b();
                boolean isCurrentItem = item.a(currentItem);

                if (radio.audioCacheService.b(path)) {
                    CacheItem cache = radio.audioCacheService.a(path);
                    
                    if (cache.c()) {
                        // Protection only counts while caching is enabled.
                        boolean isProtected = isCachingEnabled && radio.isTrackProtected(path);
                        if (!isProtected) {
                            radio.audioCacheService.a(path, false);
                            changed = true;
                        }
                    }

                    CacheState state = cache.b();
                    if (isPreloadingEnabled && state == CacheState.QUEUED) {
                        if (item.l() && !item.e().b()) {
                            // Leaves changed untouched, so a preload alone never causes a redraw.
                            radio.audioCacheService.a(item.b(), false, false);
                        }
                    } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) &&
                             (!isSamePlaylist || !isCurrentItem)) {
                        // A stale PLAYING or STREAMING state on any other item is reset, leaving
                        // at most the current item active.
                        radio.audioCacheService.a(path, CacheState.STOPPED);
                        changed = true;
                    }
                }

                // Applies even without a cache entry, after the reset above. If neither B() nor
                // C() holds, the state is unchanged.
                if (isSamePlaylist && isCurrentItem) {
                    if (radio.audioService.B()) {
                        if (radio.audioService.F()) {
                            radio.audioCacheService.a(path, CacheState.STREAMING);
                            changed = true;
                        } else {
                            radio.audioCacheService.a(path, CacheState.PLAYING);
                            changed = true;
                        }
                    } else if (radio.audioService.C()) {
                        radio.audioCacheService.a(path, CacheState.PAUSED);
                        changed = true;
                    }
                }
            }
        } else {
            // No playback service, so only protection is updated and play states stay as they are.
            int count = radio.playlist.c();
            for (int i = 0; i < count; i++) {
                if (isCancelled()) break;

                AudioItem item = radio.playlist.b(i);
                if (item == null) continue;

                String path = item.b();
                if (radio.audioCacheService.b(path)) {
                    CacheItem cache = radio.audioCacheService.a(path);
                    if (cache.c()) {
                        boolean isProtected = isCachingEnabled && radio.isTrackProtected(path);
                        if (!isProtected) {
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
        Boolean changed = (Boolean) result;
        // changed is auto-unboxed, and doInBackground never returns null, so this cannot throw.
        if (!isCancelled() && changed) {
            BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
            
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected final void onCancelled() {
    }
}

/*
 * Runs off the UI thread to check each Radio70150 playlist entry against the cache service, then
 * on the UI thread has the list adapter redraw if something changed. Nothing happens unless
 * playlist and cacheService are both set. With an audio service, each item is also compared with
 * the player's current item; without one, only the cached-file rule runs. The loops stop early
 * once the task is cancelled.
 */
package com.mivorio.dev130378.app295280;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Brings the cache states of the playlist items in line with the audio service.
 */
final class Radio70150CacheSyncTask extends AsyncTask {
    /**
     * Not assigned in this class, so it must be set before the task runs: both doInBackground and
     * onPostExecute use it without a null check.
     */
    Radio70150 radio;

    @Override
    protected final Object doInBackground(Object[] params) {
        // Stays false unless a downloaded flag is cleared or a status is set. Queued downloads
        // started below do not change it.
        Boolean changed = false;
        if ((this.radio.playlist != null) && (this.radio.cacheService != null)) {
            // Both preferences are read once per run, so a change made during the loop applies
            // only on the next run.
            boolean cacheEnabled = PrefsHelper.canReadCache();
            boolean queueEnabled = PrefsHelper.canWriteCache();
            if (this.radio.audioService != null) {
                boolean playlistIsCurrent = this.radio.playlist.matches(this.radio.audioService.getPlaylist());
                // When the player holds another playlist, items are compared with
                // AudioItem.empty() instead of its current item.
                AudioItem currentItem = playlistIsCurrent ? this.radio.audioService.getCurrentItem() : AudioItem.empty();
                int count = this.radio.playlist.size();
                for (int i = 0; (i < count) && (!isCancelled()); i++) {
                    AudioItem item = this.radio.playlist.getItem(i);
                    if (item != null) {
                        String url = item.getUrl();
                        boolean sameAsCurrent = item.isSameItem(currentItem);
                        if (this.radio.cacheService.isKnown(url)) {
                            CacheItem cacheItem = this.radio.cacheService.getItem(url);
                            // A cached entry loses its downloaded flag when canReadCache is false
                            // or isNewTrack returns false for its URL. For example, with
                            // canReadCache true and isNewTrack true, the entry keeps its flag.
                            if ((cacheItem.isCached())
                                    && ((!cacheEnabled) || (!this.radio.isNewTrack(url)))) {
                                this.radio.cacheService.setDownloaded(url, false);
                                changed = true;
                            }
                            CacheStatus cacheState = cacheItem.getState();
                            // With canWriteCache true, a QUEUED entry that is cacheable and not
                            // cached is passed to download. With it false, a QUEUED entry falls to
                            // the PLAYING/STREAMING test, fails it, and nothing happens.
                            if ((queueEnabled) && (cacheState == CacheStatus.QUEUED)) {
                                if ((item.isCacheable())
                                        && (!cacheItem
                                        .isCached())) {
                                    this.radio.cacheService.download(item.getUrl(), false, false);
                                }

                            } else if ((cacheState == CacheStatus.PLAYING)
                                    || (cacheState == CacheStatus.STREAMING)) {
                                // PLAYING or STREAMING becomes STOPPED unless this item is the
                                // current item of the player's own playlist.
                                if ((!playlistIsCurrent) || (!sameAsCurrent)) {
                                    this.radio.cacheService.setStatus(url, CacheStatus.STOPPED);
                                    changed = true;
                                }
                            }
                        }
                        // The current item's status follows the player: STREAMING or PLAYING while
                        // playing, chosen by isStreaming, or PAUSED while paused. For example,
                        // with item 2 of 3 streaming, item 2 becomes STREAMING and a leftover
                        // PLAYING on item 1 becomes STOPPED.
                        if ((playlistIsCurrent) && (sameAsCurrent)) {
                            if (this.radio.audioService.isPlaying()) {
                                if (this.radio.audioService.isStreaming()) {
                                    this.radio.cacheService.setStatus(url, CacheStatus.STREAMING);
                                    changed = true;
                                } else {
                                    this.radio.cacheService.setStatus(url, CacheStatus.PLAYING);
                                    changed = true;
                                }
                            } else if (this.radio.audioService.isPaused()) {
                                this.radio.cacheService.setStatus(url, CacheStatus.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }

            } else {
                // Without an audio service there is no current item, so only the downloaded-flag
                // rule is applied.
                int count = this.radio.playlist.size();
                for (int i = 0; (i < count) && (!isCancelled()); i++) {
                    AudioItem item = this.radio.playlist.getItem(i);
                    if (item != null) {
                        String url = item.getUrl();
                        if ((this.radio.cacheService.isKnown(url)) && (this.radio.cacheService.getItem(url).isCached())
                                && ((!cacheEnabled) || (!this.radio.isNewTrack(url)))) {
                            this.radio.cacheService.setDownloaded(url, false);
                            changed = true;
                        }
                    }
                }
            }
        }
        // The result reaches onPostExecute, which unboxes it to decide on notifyDataSetChanged.
        return new Boolean(changed);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean changed = (Boolean) result;
        // A cancelled task or a false result skips the redraw, and so does a null adapter.
        if ((!isCancelled()) && (changed)) {
            BaseAdapter adapter = (BaseAdapter) this.radio.getListAdapter();
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    }
}

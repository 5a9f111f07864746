/*
 * Runs a background pass over a Radio70144 playlist that deletes cached files rejected by its
 * rules and starts queued downloads. It also sets each entry's status from the player, and returns
 * whether anything changed so that onPostExecute can refresh the list adapter. The radio field
 * must be assigned before execute.
 */
package com.mivorio.dev130378.app295280;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Radio70144CacheSyncTask extends AsyncTask {
    Radio70144 radio;
    
    @Override
    protected final void onCancelled() {}
    
    @Override
    protected final void onPostExecute(Object obj) {
	// Cancellation is checked before the result is cast, so a cancelled run never touches the
	// adapter.
	if(!isCancelled()) {
	    Boolean flag = (Boolean)obj;
	    if(flag.booleanValue()) {
		BaseAdapter baseadapter;
		baseadapter = (BaseAdapter)radio.getListAdapter();
		if(baseadapter != null) {
		    baseadapter.notifyDataSetChanged();
		}
	    }
	}
    }

    // Removes cached files that may no longer be kept and syncs each item's state with the player.
    @Override
    protected final Object doInBackground(Object[] aobj) {
        boolean updateUI = false;
        // If either the playlist or the cache service is missing, updateUI stays false.
        if (this.radio.playlist != null && this.radio.audioCacheService != null) {
            boolean cacheEnabled = PrefsHelper.canReadCache();
            boolean deleteQueued = PrefsHelper.canWriteCache();
            if (this.radio.audioService != null) {
                boolean samePlaylist = this.radio.playlist.matches(this.radio.audioService.getPlaylist());
                // Every later current-item check also requires samePlaylist. On a different
                // playlist, no item counts as current, whatever isSameItem returns.
                AudioItem currentItem = samePlaylist ? this.radio.audioService.getCurrentItem() : AudioItem.empty();
                int size = this.radio.playlist.size();
                // Cancellation is tested before each item, so a cancelled run stops mid-list and
                // reports what changed so far.
                for (int i = 0; i < size && !this.isCancelled(); ++i) {
                    AudioItem playlistItem = this.radio.playlist.getItem(i);
                    if (playlistItem == null) continue;
                    String key = playlistItem.getUrl();
                    boolean isCurrent = playlistItem.isSameItem(currentItem);
                    if (this.radio.audioCacheService.isKnown(key)) {
                        CacheItem cacheItem = this.radio.audioCacheService.getItem(key);
                        // A cached file is deleted when caching is off or radio.isCached
                        // rejects its key.
                        if (cacheItem.isCached() && (!cacheEnabled || !this.radio.isCached(key))) {
                            this.radio.audioCacheService.deleteCache(key);
                            updateUI = true;
                        }
                        CacheStatus state = cacheItem.getState();
                        // A queued entry downloads only when canWriteCache allows it and the item
                        // is cacheable and not yet cached. Otherwise, a PLAYING or STREAMING entry
                        // that is no longer current is set to STOPPED.
                        if (deleteQueued && state == CacheStatus.QUEUED) {
                            if (playlistItem.isCacheable() && !cacheItem.isCached()) {
                                this.radio.audioCacheService.download(playlistItem.getUrl(), false, false);
                            }
                        } else if ((state == CacheStatus.PLAYING || state == CacheStatus.STREAMING) && (!samePlaylist || !isCurrent)) {
                            this.radio.audioCacheService.setStatus(key, CacheStatus.STOPPED);
                            updateUI = true;
                        }
                    }
                    // The current item's status follows the player even when the cache service did
                    // not know it. It becomes STREAMING while streaming, PLAYING while otherwise
                    // playing and PAUSED when paused, and is unchanged when stopped.
                    if (!samePlaylist || !isCurrent) continue;
                    if (this.radio.audioService.isPlaying()) {
                        if (this.radio.audioService.isStreaming()) {
                            this.radio.audioCacheService.setStatus(key, CacheStatus.STREAMING);
                            updateUI = true;
                            continue;
                        }
                        this.radio.audioCacheService.setStatus(key, CacheStatus.PLAYING);
                        updateUI = true;
                        continue;
                    }
                    if (!this.radio.audioService.isPaused()) continue;
                    this.radio.audioCacheService.setStatus(key, CacheStatus.PAUSED);
                    updateUI = true;
                }
            } else {
                // With no player bound, cached files are deleted by the same rule as above, and no
                // status is touched.
                int size = this.radio.playlist.size();
                for (int i = 0; i < size && !this.isCancelled(); ++i) {
                    AudioItem playlistItem = this.radio.playlist.getItem(i);
                    if (playlistItem == null) continue;
                    String key = playlistItem.getUrl();
                    if (!this.radio.audioCacheService.isKnown(key) || !this.radio.audioCacheService.getItem(key).isCached() || cacheEnabled && this.radio.isCached(key)) continue;
                    this.radio.audioCacheService.deleteCache(key);
                    updateUI = true;
                }
            }
        } else if (this.radio.playlist != null) {
            AudioCacheService audioCacheService = this.radio.audioCacheService;
        }
        return new Boolean(updateUI);
    }

}

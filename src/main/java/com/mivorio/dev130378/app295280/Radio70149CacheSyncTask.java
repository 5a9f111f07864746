/*
 * Reconciles the Radio70149 playlist with the audio cache service on a background thread, then on
 * the UI thread refreshes the list adapter if anything changed. doInBackground acts only when
 * radio.playlist and radio.cacheService are both set, and its loops stop early once the task is
 * cancelled. The returned Boolean is true once any deletion or state change marked the UI for
 * update.
 */
package com.mivorio.dev130378.app295280;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Radio70149CacheSyncTask extends AsyncTask
{
    Radio70149 radio;

    @Override
    protected final void onCancelled() {}

    @Override
    protected final void onPostExecute(Object result) {
	// A cancelled task or a false result leaves the adapter untouched, and so does a null adapter.
	if(!isCancelled()) {
	    Boolean updateUI = (Boolean)result;
	    if(updateUI.booleanValue()) {
		BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
		if(adapter != null) {
		    adapter.notifyDataSetChanged();
		}
	    }
	}
    }

    // Removes cached files that may no longer be kept and syncs each item's state with the player.
    @Override
    protected final Object doInBackground(Object params[]) {
	boolean updateUI = false;
	if(radio.playlist != null && radio.cacheService != null) {
	    boolean isCacheEnabled = PrefsHelper.isCacheEnabled();
	    boolean isDeleteQueued = PrefsHelper.isDeleteQueued();
	    boolean samePlaylist = false;
	    boolean isCurrent = false;
	    AudioItem currentPlayerItem = null;
	    if(radio.audioService != null) {
		// Items are compared with the player's current item only if the player's playlist matches
		// this one; otherwise they are compared with AudioItem.empty().
		samePlaylist = radio.playlist.matches(radio.audioService.getPlaylist());
		if(samePlaylist)
		    currentPlayerItem = radio.audioService.getCurrentItem();
		else
		    currentPlayerItem = AudioItem.empty();
		int playlistSize = radio.playlist.size();
		updateUI = false;
		for(int i = 0; i < playlistSize && !isCancelled(); i++) {
		    AudioItem playlistItem = radio.playlist.getItem(i);
		    if(playlistItem != null) {
			String key = playlistItem.getKey();
			isCurrent = playlistItem.isSameAs(currentPlayerItem);
			if(radio.cacheService.hasItem(key)) {
			    CacheItem cacheItem = radio.cacheService.getItem(key);
			    // A cached file is deleted when caching is off in preferences or access$3200
			    // returns false for its key. For example, with caching on and access$3200 true,
			    // the file stays.
			    if(cacheItem.isCached() && (!isCacheEnabled || !Radio70149.access$3200(radio, key))) {
				radio.cacheService.deleteItem(key, false);
				updateUI = true;
			    }
			    // The state comes from the cacheItem fetched before any delete above.
			    CacheState state = cacheItem.getState();
			    // Queued entries are deleted only while isDeleteQueued holds and the item is
			    // cacheable and not kept. This delete does not set updateUI.
			    if(isDeleteQueued && state == CacheState.QUEUED) {
				if(playlistItem.isCacheable() && !playlistItem.getCacheOptions().isKept())
				    radio.cacheService.deleteItem(playlistItem.getKey(), false, false);
			    } else if(state == CacheState.PLAYING || state == CacheState.STREAMING)
				if(!samePlaylist || !isCurrent) {
				    // A PLAYING or STREAMING entry is set to STOPPED unless it is the current item
				    // of the player's own playlist.
				    radio.cacheService.setState(key, CacheState.STOPPED);
				    updateUI = true;
				}
			}
			// The current item becomes STREAMING or PLAYING while playing, chosen by isStreaming,
			// or PAUSED while paused. For example, with item 2 of 3 streaming, item 2 becomes
			// STREAMING and a leftover PLAYING on item 1 becomes STOPPED.
			if(samePlaylist && isCurrent)
			    if(radio.audioService.isPlaying()) {
				if(radio.audioService.isStreaming()) {
				    radio.cacheService.setState(key, CacheState.STREAMING);
				    updateUI = true;
				} else {
				    radio.cacheService.setState(key, CacheState.PLAYING);
				    updateUI = true;
				}
			    } else if(radio.audioService.isPaused()) {
				radio.cacheService.setState(key, CacheState.PAUSED);
				updateUI = true;
			    }
		    }
		}

	    } else {
		// With no audio service there is no current item, so only the cached-file deletion rule is
		// applied.
		int playlistSize = radio.playlist.size();
		updateUI = false;
		for(int i = 0; i < playlistSize && !isCancelled(); i++) {
		    currentPlayerItem = radio.playlist.getItem(i);
		    if(currentPlayerItem != null) {
			String key = currentPlayerItem.getKey();
			if(radio.cacheService.hasItem(key) && radio.cacheService.getItem(key).isCached() && (!isCacheEnabled || !Radio70149.access$3200(radio, key))) {
			    radio.cacheService.deleteItem(key, false);
			    updateUI = true;
			}
		    }
		}
	    }
	} else if(radio.playlist != null) {
	    AudioCacheService audioCacheService = radio.cacheService;
	}
	return new Boolean(updateUI);
    }
}

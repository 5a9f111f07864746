/*
 * Reconciles each entry of the activity's playlist with the audio cache service and, if present,
 * the playback service, off the UI thread. doInBackground reads the two cache preferences once,
 * clears cached flags, starts queued downloads and rewrites play statuses. It returns whether any
 * entry changed, and onPostExecute refreshes the list only when that result is true.
 */
package com.mivorio.dev130378.app295280;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask extends AsyncTask {
  /**
   * Must be set before execute, because doInBackground dereferences it without a null check.
   */
  Radio52828 activity;

  @Override
  protected final Object doInBackground(Object[] nulls) {
    boolean needsUpdate = false;
    if (activity.playlist != null && activity.audioCacheService != null) {
      // Both preferences are read once per run, so a change made during a run takes effect on the
      // next run.
      final boolean allowCache = PrefsHelper.canReadCache();
      final boolean downloadEnabled = PrefsHelper.canWriteCache();
      if (activity.audioService != null) {
        boolean isPlaylistLoaded = activity.playlist.matches(activity.audioService.getPlaylist());
        // When the service holds a different playlist, every item is compared against
        // AudioItem.empty() and the status-setting step at the end of the loop is skipped.
        AudioItem currentItem = isPlaylistLoaded ? activity.audioService.getCurrentItem() : AudioItem.empty();
        int count = activity.playlist.size();
        for (int i = 0; i < count; i++) {
          // A cancelled run stops partway, and onPostExecute then returns without refreshing.
          if (isCancelled()) break;
          AudioItem item = activity.playlist.getItem(i);
          if (item != null) {
            String url = item.getUrl();
            boolean isCurrent = item.isSameItem(currentItem);
            if (activity.audioCacheService.isKnown(url)) {
              CacheItem cacheItem = activity.audioCacheService.getItem(url);
              if (cacheItem.isCached()) {
                // A cached entry loses its downloaded flag when cache reading is off or the
                // activity does not report the URL as a new track.
                if (!allowCache || !activity.isNewTrack(url)) {
                  needsUpdate = true;
                  activity.audioCacheService.setDownloaded(url, false);
                }
              }
              CacheStatus state = cacheItem.getState();
              if (downloadEnabled && state == CacheStatus.QUEUED) {
                if (item.isCacheable() && !cacheItem.isCached()) {
                  activity.audioCacheService.download(item.getUrl(), false, false);
                }
              } else if (state == CacheStatus.PLAYING || state == CacheStatus.STREAMING) {
                // A playing or streaming entry that is not the service's current item is marked
                // STOPPED. This runs before the step below, so the current item's status is
                // written last.
                if (!isPlaylistLoaded || !isCurrent) {
                  needsUpdate = true;
                  activity.audioCacheService.setStatus(url, CacheStatus.STOPPED);
                }
              }
            }
            // If the service is neither playing nor paused, the current item keeps the status set
            // above.
            if (isPlaylistLoaded && isCurrent) {
              if (activity.audioService.isPlaying()) {
                if (activity.audioService.isStreaming()) {
                  needsUpdate = true;
                  activity.audioCacheService.setStatus(url, CacheStatus.STREAMING);
                } else {
                  needsUpdate = true;
                  activity.audioCacheService.setStatus(url, CacheStatus.PLAYING);
                }
              } else {
                if (activity.audioService.isPaused()) {
                  needsUpdate = true;
                  activity.audioCacheService.setStatus(url, CacheStatus.PAUSED);
                }
              }
            }
          }
        }
      } else {
        // Without a playback service, only the cached-flag step runs and no statuses change.
        int count = activity.playlist.size();
        for (int i = 0; i < count; i++) {
          if (isCancelled()) break;
          AudioItem item = activity.playlist.getItem(i);
          if (item != null) {
            String url = item.getUrl();
            if (activity.audioCacheService.isKnown(url)) {
              CacheItem cacheItem = activity.audioCacheService.getItem(url);
              if (cacheItem.isCached()) {
                if (!allowCache || !activity.isNewTrack(url)) {
                  needsUpdate = true;
                  activity.audioCacheService.setDownloaded(url, false);
                }
              }
            }
          }
        }
      }
    } else if (activity.playlist != null) {
      AudioCacheService cacheService = activity.audioCacheService;
    }
    return Boolean.valueOf(needsUpdate);
  }

  @Override
  protected final void onCancelled() {}

  @Override
  protected final void onPostExecute(Object result) {
    boolean needsUpdate = ((Boolean) result).booleanValue();
    if (isCancelled()) return;
    if (!needsUpdate) return;
    // The cast requires the activity's list adapter to be a BaseAdapter, and a null adapter is
    // skipped.
    BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
    if (adapter != null) {
      adapter.notifyDataSetChanged();
    }
  }
}

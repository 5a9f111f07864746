/*
 * Runs a background pass over a Radio70146 playlist that brings each item's cache-service entry in
 * line with the cache preferences and the player. It returns whether anything changed, and
 * onPostExecute then refreshes the list adapter unless the task was cancelled. The constructor
 * takes nothing, so the radio field has to be set before execute.
 */
package com.mivorio.dev130378.app295280;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Radio70146PlaylistCacheTask
  extends AsyncTask
{
  Radio70146 radio;
  
  Radio70146PlaylistCacheTask() {}
  
  // Brings the cache states of the playlist items in line with the player; returns whether anything changed.
  @Override
  protected Object doInBackground(Object[] paramArrayOfObject)
  {
    boolean changed;
    // If the playlist or the cache service is missing, false is returned at once.
    if ((radio.playlist != null) && (radio.cacheService != null))
    {
      boolean bool1 = PrefsHelper.canReadCache();
      boolean bool2 = PrefsHelper.canWriteCache();
      if (radio.audioService != null)
      {
        // bool3 says whether the player holds this playlist. Every current-item check also
        // requires it, so on another playlist no item counts as current.
        boolean bool3 = radio.playlist.matches(radio.audioService.getPlaylist());
        AudioItem localAudioItem;
        if (bool3) {
          localAudioItem = radio.audioService.getCurrentItem();
        } else {
          localAudioItem = AudioItem.empty();
        }
        int j = radio.playlist.size();
        changed = false;
        int k = 0;
        // Cancellation is tested before each item, so a cancelled run returns what changed so far.
        while ((k < j) && (!isCancelled()))
        {
          AudioItem localAudioItem1 = radio.playlist.getItem(k);
          if (localAudioItem1 != null)
          {
            String str = localAudioItem1.getUrl();
            boolean bool4 = localAudioItem1.isSameItem(localAudioItem);
            if (radio.cacheService.isKnown(str))
            {
              CacheItem localCacheItem = radio.cacheService.getItem(str);
              // A cached entry is marked not downloaded when canReadCache is off or radio.isCached
              // rejects its url.
              if ((localCacheItem.isCached()) && ((!bool1) || (!radio.isCached(str))))
              {
                radio.cacheService.setDownloaded(str, false);
                changed = true;
              }
              CacheStatus localCacheState = localCacheItem.getState();
              // A queued entry downloads only when canWriteCache allows it and the item is
              // cacheable and not yet cached. Otherwise, a PLAYING or STREAMING entry that is not
              // current is set to STOPPED.
              if ((bool2) && (localCacheState == CacheStatus.QUEUED))
              {
                if ((localAudioItem1.isCacheable()) && (!localCacheItem.isCached())) {
                  radio.cacheService.download(localAudioItem1.getUrl(), false, false);
                }
              }
              else if (((localCacheState == CacheStatus.PLAYING) || (localCacheState == CacheStatus.STREAMING)) && ((!bool3) || (!bool4)))
              {
                radio.cacheService.setStatus(str, CacheStatus.STOPPED);
                changed = true;
              }
            }
            // The current item's status follows the player even when the cache service does not
            // know it: STREAMING or PLAYING while playing, PAUSED when paused, and unchanged when
            // stopped.
            if ((bool3) && (bool4)) {
              if (radio.audioService.isPlaying())
              {
                if (radio.audioService.isStreaming())
                {
                  radio.cacheService.setStatus(str, CacheStatus.STREAMING);
                  changed = true;
                }
                else
                {
                  radio.cacheService.setStatus(str, CacheStatus.PLAYING);
                  changed = true;
                }
              }
              else if (radio.audioService.isPaused())
              {
                radio.cacheService.setStatus(str, CacheStatus.PAUSED);
                changed = true;
              }
            }
          }
          k++;
        }
      }
      else
      {
        // With no player bound, only the cached-entry rule runs, and no status is changed.
        int n = radio.playlist.size();
        changed = false;
        for (int j = 0; (j < n) && (!isCancelled()); j++)
        {
          AudioItem localAudioItem2 = radio.playlist.getItem(j);
          if (localAudioItem2 != null)
          {
            String str = localAudioItem2.getUrl();
            if ((radio.cacheService.isKnown(str)) && (radio.cacheService.getItem(str).isCached()) && ((!bool1) || (!radio.isCached(str))))
            {
              radio.cacheService.setDownloaded(str, false);
              changed = true;
            }
          }
        }
      }
    }
    else
    {
      if (radio.playlist != null) {
        AudioCacheService service = radio.cacheService;
      }
      changed = false;
    }
    return new Boolean(changed);
  }
  
  @Override
  protected void onCancelled() {}
  
  @Override
  protected void onPostExecute(Object paramObject)
  {
    Boolean localBoolean = (Boolean)paramObject;
    if ((!isCancelled()) && (localBoolean.booleanValue()))
    {
      BaseAdapter localBaseAdapter = (BaseAdapter)radio.getListAdapter();
      if (localBaseAdapter != null) {
        localBaseAdapter.notifyDataSetChanged();
      }
    }
  }
}

/*
 * Runs in the background to bring each playlist item's entry in the audio cache service in line
 * with the cache preferences and the audio service's playback state. On the UI thread it then
 * refreshes the list adapter if anything changed. The radio field must be set before execute is
 * called, because the constructor leaves it null and doInBackground reads it straight away.
 * Cancellation is checked once per item, and a cancelled run skips the adapter refresh.
 */
package com.mivorio.dev130378.app295280;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class PlaylistCacheTask
  extends AsyncTask
{
  Radio70145 radio;
  
  PlaylistCacheTask() {}
  
  // Brings the cache states of the playlist items in line with the player; returns whether anything changed.
  @Override
  protected Object doInBackground(Object[] paramArrayOfObject)
  {
    boolean changed;
    if ((radio.playlist != null) && (radio.audioCacheService != null))
    {
      boolean bool1 = PrefsHelper.canReadCache();
      boolean bool2 = PrefsHelper.canWriteCache();
      if (radio.audioService != null)
      {
        // The service's current item is compared against only when the service holds a matching
        // playlist; otherwise AudioItem.empty() is used as the current item.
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
        while ((k < j) && (!isCancelled()))
        {
          AudioItem localAudioItem1 = radio.playlist.getItem(k);
          if (localAudioItem1 != null)
          {
            String str = localAudioItem1.getUrl();
            boolean bool4 = localAudioItem1.isSameItem(localAudioItem);
            if (radio.audioCacheService.isKnown(str))
            {
              CacheItem localCacheItem = radio.audioCacheService.getItem(str);
              // A cached flag is cleared when cache reading is off or when the radio does not find
              // the file cached.
              if ((localCacheItem.isCached()) && ((!bool1) || (!radio.isCached(str))))
              {
                radio.audioCacheService.setDownloaded(str, false);
                changed = true;
              }
              CacheStatus localCacheStatus = localCacheItem.getState();
              // A queued, cacheable item that is not yet cached starts downloading when cache
              // writing is allowed; this alone does not set changed.
              if ((bool2) && (localCacheStatus == CacheStatus.QUEUED))
              {
                if ((localAudioItem1.isCacheable()) && (!localCacheItem.isCached())) {
                  radio.audioCacheService.download(localAudioItem1.getUrl(), false, false);
                }
              }
              else if (((localCacheStatus == CacheStatus.PLAYING) || (localCacheStatus == CacheStatus.STREAMING)) && ((!bool3) || (!bool4)))
              {
                // A PLAYING or STREAMING mark is reset to STOPPED when the item is not the
                // service's current track or the playlists no longer match.
                radio.audioCacheService.setStatus(str, CacheStatus.STOPPED);
                changed = true;
              }
            }
            // The current track gets STREAMING, PLAYING or PAUSED from the service state even when
            // the cache service does not know its URL, and a stopped current track is left as is.
            // Example: with the second item current and the service paused, item two becomes
            // PAUSED and changed is true.
            if ((bool3) && (bool4)) {
              if (radio.audioService.isPlaying())
              {
                if (radio.audioService.isStreaming())
                {
                  radio.audioCacheService.setStatus(str, CacheStatus.STREAMING);
                  changed = true;
                }
                else
                {
                  radio.audioCacheService.setStatus(str, CacheStatus.PLAYING);
                  changed = true;
                }
              }
              else if (radio.audioService.isPaused())
              {
                radio.audioCacheService.setStatus(str, CacheStatus.PAUSED);
                changed = true;
              }
            }
          }
          k++;
        }
      }
      else
      {
        // With no bound audio service, only the cached flags are checked, by the same rule as
        // above.
        int n = radio.playlist.size();
        changed = false;
        for (int j = 0; (j < n) && (!isCancelled()); j++)
        {
          AudioItem localAudioItem2 = radio.playlist.getItem(j);
          if (localAudioItem2 != null)
          {
            String str = localAudioItem2.getUrl();
            if ((radio.audioCacheService.isKnown(str)) && (radio.audioCacheService.getItem(str).isCached()) && ((!bool1) || (!radio.isCached(str))))
            {
              radio.audioCacheService.setDownloaded(str, false);
              changed = true;
            }
          }
        }
      }
    }
    else
    {
      if (radio.playlist != null) {
        AudioCacheService service = radio.audioCacheService;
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
    // The adapter is notified only for a run that completed and changed something, so an unchanged
    // pass causes no redraw.
    if ((!isCancelled()) && (localBoolean.booleanValue()))
    {
      BaseAdapter localBaseAdapter = (BaseAdapter)radio.getListAdapter();
      if (localBaseAdapter != null) {
        localBaseAdapter.notifyDataSetChanged();
      }
    }
  }
}

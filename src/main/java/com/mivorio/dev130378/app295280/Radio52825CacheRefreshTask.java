/*
 * Runs a background pass that reconciles the cache service's per-URL state with the Radio52825
 * playlist and the player. It clears the downloaded mark on cached entries, starts downloads for
 * queued items, stops stale PLAYING or STREAMING entries, and sets the current item's status from
 * the player. doInBackground returns whether anything changed, and onPostExecute redraws the list
 * only in that case. The radio field must be assigned before execute, since no constructor sets
 * it.
 */
package com.mivorio.dev130378.app295280;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Radio52825CacheRefreshTask extends AsyncTask {

    /**
     * Read both on the background thread in doInBackground and on the UI thread in onPostExecute;
     * null makes either throw.
     */
    Radio52825 radio;

    @Override
    protected Object doInBackground(Object aobj[])
    {
        boolean changed;
        // Without a playlist or a cache service there is nothing to reconcile, and the result is
        // false.
        if(radio.playlist != null && radio.audioCacheService != null)
        {
            // When canReadCache is false every cached entry is unmarked; when canWriteCache is
            // false queued items stay queued.
            boolean keepEnabled = PrefsHelper.canReadCache();
            boolean cachingEnabled = PrefsHelper.canWriteCache();
            if(radio.audioService != null)
            {
                // The player's current item counts only when its playlist matches this screen's;
                // otherwise AudioItem.empty() is used, and isCurrent is ignored because both
                // places that read it also require sameList.
                boolean sameList = radio.playlist.matches(radio.audioService.getPlaylist());
                AudioItem currentItem;
                if(sameList)
                    currentItem = radio.audioService.getCurrentItem();
                else
                    currentItem = AudioItem.empty();
                int count = radio.playlist.size();
                changed = false;
                // isCancelled is checked before each item, so a cancelled pass stops early; its
                // result is then ignored because onPostExecute skips cancelled runs.
                for(int k = 0; k < count && !isCancelled(); k++)
                {
                    AudioItem audioitem = radio.playlist.getItem(k);
                    if(audioitem != null)
                    {
                        String s = audioitem.getUrl();
                        boolean isCurrent = audioitem.isSameItem(currentItem);
                        if(radio.audioCacheService.isKnown(s))
                        {
                            CacheItem cacheitem = radio.audioCacheService.getItem(s);
                            // Example: with canReadCache true and radio.isCached(url) true the
                            // mark stays; if either is false, a cached entry is unmarked and
                            // changed becomes true.
                            if(cacheitem.isCached() && (!keepEnabled || !radio.isCached(s)))
                            {
                                radio.audioCacheService.setDownloaded(s, false);
                                changed = true;
                            }
                            CacheStatus cachestate = cacheitem.getState();
                            // Queued items start caching only if caching is enabled, the item is
                            // cacheable and not yet downloaded.
                            if(cachingEnabled && cachestate == CacheStatus.QUEUED)
                            {
                                if(audioitem.isCacheable() && !cacheitem.isCached())
                                    radio.audioCacheService.download(audioitem.getUrl(), false, false);
                            } else
                            if(cachestate == CacheStatus.PLAYING || cachestate == CacheStatus.STREAMING)
                                if(!sameList || !isCurrent)
                                {
                                    radio.audioCacheService.setStatus(s, CacheStatus.STOPPED);
                                    changed = true;
                                }
                        }
                        // The current item gets STREAMING or PLAYING while playing and PAUSED
                        // while paused, and is otherwise left as is; this runs even for URLs the
                        // cache service does not know.
                        if(sameList && isCurrent)
                            if(radio.audioService.isPlaying())
                            {
                                if(radio.audioService.isStreaming())
                                {
                                    radio.audioCacheService.setStatus(s, CacheStatus.STREAMING);
                                    changed = true;
                                } else
                                {
                                    radio.audioCacheService.setStatus(s, CacheStatus.PLAYING);
                                    changed = true;
                                }
                            } else
                            if(radio.audioService.isPaused())
                            {
                                radio.audioCacheService.setStatus(s, CacheStatus.PAUSED);
                                changed = true;
                            }
                    }
                }
            } else
            {
                // Without a player only the downloaded marks are reconciled, by the same rule as
                // above; statuses are left untouched.
                int count = radio.playlist.size();
                changed = false;
                for(int k = 0; k < count && !isCancelled(); k++)
                {
                    AudioItem audioitem = radio.playlist.getItem(k);
                    if(audioitem != null)
                    {
                        String s = audioitem.getUrl();
                        if(radio.audioCacheService.isKnown(s) && radio.audioCacheService.getItem(s).isCached() && (!keepEnabled || !radio.isCached(s)))
                        {
                            radio.audioCacheService.setDownloaded(s, false);
                            changed = true;
                        }
                    }
                }
            }
        } else
        {
            changed = false;
        }
        // The raw AsyncTask passes results as Object, so the flag is boxed here and unboxed in
        // onPostExecute.
        return new Boolean(changed);
    }

    /**
     * Cache entries already changed before cancellation keep their new state; nothing is rolled
     * back.
     */
    protected void onCancelled()
    {
    }

    protected void onPostExecute(Object obj)
    {
        Boolean boolean1 = (Boolean)obj;
        // The list is redrawn only after a non-cancelled pass that changed an entry, and only if
        // an adapter is attached; the adapter must be a BaseAdapter.
        if(!isCancelled() && boolean1.booleanValue())
        {
            BaseAdapter baseadapter = (BaseAdapter)radio.getListAdapter();
            if(baseadapter != null)
                baseadapter.notifyDataSetChanged();
        }
    }
}

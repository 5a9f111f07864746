/*
 * Walks a Radio70143 playlist in the background and brings each item's cache-service entry in line
 * with the cache preferences and with what the player is doing. It returns whether any entry
 * changed, and onPostExecute then refreshes the list adapter on the UI thread. The radio field
 * must be assigned before execute.
 */
package com.mivorio.dev130378.app295280;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Radio70143CacheSyncTask extends AsyncTask
{
	Radio70143 radio;

	@Override
	protected final Object doInBackground(final Object... args)
	{
		// Without a playlist or a cache service, nothing is checked and false is returned, so the
		// list is not refreshed.
		if (radio.playlist == null || radio.audioCacheService == null)
		{
			return new Boolean(false);
		}

		final boolean cacheClear = PrefsHelper.canReadCache();
		final boolean preCache = PrefsHelper.canWriteCache();

		boolean changed = false;

		if (radio.audioService != null)
		{
			final boolean playingThis = radio.playlist.matches(radio.audioService.getPlaylist());
			final AudioItem currentAudioItem = playingThis ? radio.audioService.getCurrentItem() : AudioItem.empty();
			final int count = radio.playlist.size();
			for (int i = 0; i < count; i++)
			{
				if (isCancelled())
				{
					break;
				}

				final AudioItem item = radio.playlist.getItem(i);
				if (item == null)
				{
					continue;
				}

				final String url = item.getUrl();
				final boolean currentItem = item.isSameItem(currentAudioItem);

				if (radio.audioCacheService.isKnown(url))
				{
					final CacheItem econ = radio.audioCacheService.getItem(url);
					// setDownloaded(url, false) is called for a cached entry unless canReadCache
					// is set and isNewLastHtml also accepts the url.
					if (econ.isCached() && !(cacheClear && radio.isNewLastHtml(url)))
					{
						radio.audioCacheService.setDownloaded(url, false);
						changed = true;
					}

					final CacheStatus cs = econ.getState();
					// A queued entry starts a download only when canWriteCache is set and the item
					// is cacheable and not yet cached. Otherwise, a PLAYING or STREAMING entry
					// that is not the player's current item becomes STOPPED.
					if (preCache && cs == CacheStatus.QUEUED)
					{
						if (item.isCacheable() && !econ.isCached())
						{
							radio.audioCacheService.download(item.getUrl(), false, false);
						}
					} else if (cs == CacheStatus.PLAYING || cs == CacheStatus.STREAMING)
					{
						if (!playingThis || !currentItem)
						{
							//mark as stopped
							radio.audioCacheService.setStatus(url, CacheStatus.STOPPED);
							changed = true;
						}
					}
				}

				// The current item is marked STREAMING, PLAYING or PAUSED even if the cache
				// service did not know it, and is left unchanged when the player is stopped.
				if (playingThis && currentItem)
				{
					//mark playing item according to playing status
					if (radio.audioService.isPlaying())
					{
						if (radio.audioService.isStreaming())
						{
							//playing stream
							radio.audioCacheService.setStatus(url, CacheStatus.STREAMING);
							changed = true;
						} else
						{
							//playing
							radio.audioCacheService.setStatus(url, CacheStatus.PLAYING);
							changed = true;
						}
					} else if (radio.audioService.isPaused())
					{
						//paused
						radio.audioCacheService.setStatus(url, CacheStatus.PAUSED);
						changed = true;
					}
				}
			}
		} else
		{
			// With no player bound, only the cached-entry rule runs.
			final int count = radio.playlist.size();
			for (int i = 0; i < count; i++)
			{
				if (isCancelled())
				{
					break;
				}

				final AudioItem item = radio.playlist.getItem(i);
				if (item == null)
				{
					continue;
				}

				final String url = item.getUrl();
				if (radio.audioCacheService.isKnown(url))
				{
					final CacheItem itm = radio.audioCacheService.getItem(url);
					if (itm.isCached() && !(cacheClear && radio.isNewLastHtml(url)))
					{
						radio.audioCacheService.setDownloaded(url, false);
						changed = true;
					}
				}
			}
		}

		return new Boolean(changed);
	}

	@Override
	protected final void onCancelled()
	{
	}

	@Override
	protected final void onPostExecute(final Object result)
	{
		final Boolean changed = (Boolean) result;
		// A cancelled task leaves the list untouched even when entries changed.
		if (!isCancelled() && changed)
		{
			final BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
			if (adapter != null)
			{
				adapter.notifyDataSetChanged();
			}
		}
	}

}

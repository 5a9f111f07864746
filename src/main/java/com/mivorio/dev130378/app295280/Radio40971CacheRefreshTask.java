/*
 * Background sweep that brings the cache states of Radio40971's playlist tracks in line with the
 * audio cache and the player. doInBackground reads radio's playlist, audioCacheService and
 * audioService, deletes cached entries, restarts queued downloads and sets PLAYING, STREAMING,
 * PAUSED or STOPPED per track, noting any change. onPostExecute then redraws the list once. With
 * no playlist or no cache service, nothing changes and false is returned.
 */
package com.mivorio.dev130378.app295280;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Radio40971CacheRefreshTask extends AsyncTask {

    /**
     * Set by the caller before execute(); every step dereferences it, and its fields are read from
     * the background thread.
     */
    Radio40971 radio;

    /**
     * After a cancel, the changes already made to the cache stay, but AsyncTask skips
     * onPostExecute, so the list is not redrawn.
     */
    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final Object doInBackground( Object[] args ) {
        boolean modifications = false;
        if( (radio.playlist != null) && (radio.audioCacheService != null) ) {
            // PrefsHelper returns true for both flags, so a cached entry is deleted only when
            // radio.isCached rejects its hash, and queued downloads are restarted.
            boolean keepForDuration = PrefsHelper.canReadCache();
            boolean removeQueued = PrefsHelper.canWriteCache();

            // The audio service is bound, so playing/streaming states are taken from it
            if( radio.audioService != null ) {
                boolean isCurrentPlaylist = radio.playlist.matches( radio.audioService.getPlaylist() );
                // playingItem is only used together with isCurrentPlaylist, so when the service
                // plays another playlist, no track counts as playing.
                AudioItem nowPlaying = (isCurrentPlaylist) ? radio.audioService.getCurrentItem() : AudioItem.empty();
                int playlistSize = radio.playlist.size();
                // isCancelled() is checked before each track, so a cancel stops the sweep between
                // tracks.
                for( int index = 0 ; index < playlistSize && !isCancelled() ; index++ ) {
                    AudioItem audioItem = radio.playlist.getItem( index );
                    if( audioItem != null ) {
                        String itemHash = audioItem.getUrl();
                        boolean playingItem = audioItem.isSameItem( nowPlaying );
                        if( radio.audioCacheService.isKnown( itemHash ) ) {
                            // Free expired entries unless the preference keeps this one
                            CacheItem ci = radio.audioCacheService.getItem( itemHash );
                            if( ci.isCached() ) {
                                // An expired entry is kept only when keepForDuration is on and
                                // isCached returns true for its hash.
                                if( !keepForDuration || !radio.isCached( itemHash ) ) {
                                    radio.audioCacheService.deleteCache( itemHash );
                                    modifications = true;
                                }
                            }

                            // If enabled, remove queued items that are not complete
                            CacheStatus cs = ci.getState();
                            // A QUEUED entry skips the stop check below; a cacheable track that is
                            // not yet cached gets download(url, false, false) again.
                            if( removeQueued && cs == CacheStatus.QUEUED ) {
                                if( audioItem.isCacheable() ) {
                                    if( !ci.isCached() ) {
                                        radio.audioCacheService.download( audioItem.getUrl(), false, false );
                                    }
                                }
                            } else {
                                // Clears a leftover PLAYING or STREAMING mark, e.g. on the track
                                // that played before the current one.
                                if( (cs == CacheStatus.PLAYING || cs == CacheStatus.STREAMING) && (!isCurrentPlaylist || !playingItem) ) {
                                    radio.audioCacheService.setStatus( itemHash, CacheStatus.STOPPED );
                                    modifications = true;
                                }
                            }
                        }

                        // Finally, update the cached item state due to the currently playing item
                        if( isCurrentPlaylist && playingItem ) {
                            // Reached whether or not the cache service knows the hash: a playing
                            // player gives STREAMING or PLAYING by isStreaming, a paused one gives
                            // PAUSED, and any other player state leaves the status as it is.
                            if( radio.audioService.isPlaying() ) {
                                if( radio.audioService.isStreaming() ) {
                                    radio.audioCacheService.setStatus( itemHash, CacheStatus.STREAMING );
                                    modifications = true;
                                } else {
                                    radio.audioCacheService.setStatus( itemHash, CacheStatus.PLAYING );
                                    modifications = true;
                                }
                            } else if( radio.audioService.isPaused() ) {
                                radio.audioCacheService.setStatus( itemHash, CacheStatus.PAUSED );
                                modifications = true;
                            }
                        }
                    }
                }

            }

            // Otherwise, only expired entries are freed
            else {
                // Without a bound player no track can be marked as playing, so only the step that
                // deletes cached entries runs, with the same keep rule as above.
                int songLen = radio.playlist.size();
                for( int index = 0 ; index < songLen && !isCancelled() ; index++ ) {
                    AudioItem ai = radio.playlist.getItem( index );
                    if( ai != null ) {
                        String sh = ai.getUrl();
                        if( radio.audioCacheService.isKnown( sh ) ) {
                            CacheItem ci = radio.audioCacheService.getItem( sh );
                            if( ci.isCached() ) {
                                if( !keepForDuration || !radio.isCached( sh ) ) {
                                    radio.audioCacheService.deleteCache( sh );
                                    modifications = true;
                                }
                            }
                        }
                    }
                }
            }
        } else if( radio.playlist != null ) {
            AudioCacheService cacheService = radio.audioCacheService;
        }

        return new Boolean( modifications );
    }

    @Override
    protected final void onPostExecute( Object change ) {
        Boolean hasChanges = (Boolean) change;
        // When hasChanges is false no status moved, so the list is not redrawn.
        if( !isCancelled() && hasChanges ) {
            // Invalidate all items in the list view
            BaseAdapter la = (BaseAdapter) radio.getListAdapter();
            if( la != null ) {
                la.notifyDataSetChanged();
            }
        }
    }

}

/*
 * Handles the results of the playlist manager service for the radio screen. A loaded or expanded
 * playlist replaces the activity's playlist, gets the screen's repeat and playlist modes, is
 * handed to the audio service and redraws the list. When no saved playlist can be loaded, the
 * receiver asks the activity to expand one, which later arrives as an expanded broadcast. An
 * expanding error, like a finished expansion, hides the refresh progress in the action bar. The
 * manager passes each result through its static current playlist, not through the intent.
 */
package com.mivorio.dev130378.app295280;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio52828$PlaylistManagerReceiver extends BroadcastReceiver {
		final Radio52828 activity;

        public Radio52828$PlaylistManagerReceiver(Radio52828 activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
            if ("com.mivorio.dev130378.app295280.Radio52828.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Computed before activity.playlist is replaced, so it compares the service's
				// playlist with the playlist the screen showed until now. A bound service with no
				// playlist counts as a match; an unbound service never does.
				boolean playlistMatched =
                    activity.audioService != null &&
                        (activity.audioService.getPlaylist() == null
                                || activity.audioService.getPlaylist().matches(activity.playlist));

                // getRepeatMode always returns OFF, so each playlist installed here has repeat
                // switched off, whatever mode was saved in the preferences.
                RepeatMode repeatMode = Radio52828.getRepeatMode();
                PlaylistMode playlistMode = activity.getPlaylistMode();
                Playlist loaded = Radio52828_PlaylistManager.getCurrentPlaylist();
                if (loaded != null) {
                    activity.playlist = loaded;
                    activity.playlist.setRepeatMode(repeatMode);
                    activity.playlist.setPlaylistMode(playlistMode);
                    // syncServicePlaylist may already hand the playlist to the service; when
                    // playlistMatched is true it is handed over and reset again below.
                    Radio52828.syncServicePlaylist(activity, activity.playlist);
                    activity.updateListAdapter(activity.getListView());

                    // Only the loaded branch saves. expandPlaylist asks the manager to save after
                    // expanding, so the expanded branch does not repeat it.
                    activity.savePlaylist();

                    if (playlistMatched) {
					    activity.audioService.setPlaylist(activity.playlist);

                        activity.audioService.reset();
                    }

                    activity.refreshNowPlaying();

				    // A playlist that is loaded while the service is paused on it starts the
				    // progress helper again, matching what the Paused state broadcast does.
				    if (activity.audioService != null && activity.isPlayingFromPlaylist()) {
					    if (activity.audioService.getPlayerState() == PlayerState.Paused) {
                            if (activity.progressHelper != null) {
							    activity.progressHelper.start();
                            }
                        }
                    }
                }
            } else if ("com.mivorio.dev130378.app295280.Radio52828.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                    .equals(action)) {
				// No stored playlist could be used, so it is rebuilt from the resource arrays; the
				// result comes back as PLAYLIST_EXPANDED.
				activity.expandPlaylist();
            } else if ("com.mivorio.dev130378.app295280.Radio52828.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                    .equals(action)) {
				boolean playlistMatched =
                    activity.audioService != null &&
                            (activity.audioService.getPlaylist() == null
                                    || activity.audioService.getPlaylist().matches(activity.playlist));
                RepeatMode repeatMode = Radio52828.getRepeatMode();
                PlaylistMode playlistMode = activity.getPlaylistMode();
                Playlist expanded = Radio52828_PlaylistManager.getCurrentPlaylist();
                if (expanded != null) {
                    activity.playlist = expanded;
                    activity.playlist.setRepeatMode(repeatMode);
                    activity.playlist.setPlaylistMode(playlistMode);
                    Radio52828.syncServicePlaylist(activity, activity.playlist);
                    activity.updateListAdapter(activity.getListView());
                    if (playlistMatched) {
					    activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.reset();
                    }
                }
                // The progress is hidden even when the manager has no current playlist, so the
                // spinner does not stay up after a failed expansion.
                activity.hideRefreshProgress();
            } else if ("com.mivorio.dev130378.app295280.Radio52828.PlaylistManager.broadcast.PLAYLIST_SAVED"
                    .equals(action)) {

            } else if ("com.mivorio.dev130378.app295280.Radio52828.PlaylistManager.broadcast.ERROR".equals(action)) {
				String value = intent.getStringExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.STATUS");
                if (value != null) {
					// Enum.valueOf throws on a STATUS value that is not a PlaylistStatus name.
					// Only ERROR_EXPANDING has an effect; other statuses are ignored.
					PlaylistStatus status = PlaylistStatus.valueOf(value);
                    switch (status) {
						case ERROR_EXPANDING:
							activity.hideRefreshProgress();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
	}

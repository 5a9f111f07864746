/*
 * Applies the playlist manager service's results to the activity. A loaded or expanded playlist
 * replaces the activity's playlist and gets the default repeat mode and the current playlist mode.
 * It is then handed to the player and shown in the list, and if the service was on the old
 * playlist it is given the new one and reset. A failed load starts an expansion, and an expansion
 * result or an ERROR_EXPANDING status hides the refresh spinner.
 */
package com.mivorio.dev130378.app295280;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio70143$PlaylistManagerReceiver extends BroadcastReceiver {
	final Radio70143 activity;

	public Radio70143$PlaylistManagerReceiver(final Radio70143 activity) {
		super();

		this.activity = activity;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();
		if("com.mivorio.dev130378.app295280.Radio70143.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// This is computed before activity.playlist is replaced, so it compares the player
			// against the old playlist; a player with no playlist also counts as a match.
			final boolean serviceIsPlayingThisPlaylist = activity.audioService != null &&
					(activity.audioService.getPlaylist() == null ||
					activity.audioService.getPlaylist().matches(activity.playlist));
			final RepeatMode repeatMode = Radio70143.getDefaultRepeatMode();
			final PlaylistMode playlistMode = activity.getPlaylistMode();
			// The new playlist arrives through the manager's static current-playlist slot, not the
			// intent; a null slot leaves everything unchanged.
			final Playlist loaded = Radio70143_PlaylistManager.getCurrentPlaylist();
			if(loaded != null) {
				activity.playlist = loaded;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				// syncPlayerPlaylist carries the player's current track index and state over to
				// the new playlist before it is shown.
				activity.syncPlayerPlaylist(activity.playlist);
				activity.updateListAdapter(activity.getListView());
				// Only the loaded branch saves right away; the expand request already asks the
				// manager to save after expanding.
				activity.savePlaylist();
				if(serviceIsPlayingThisPlaylist) {
					// Synchronize the player with the loaded playlist.
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.reset();
				}
				Radio70143.usesLocalFiles();
				Radio70143.isStreaming();
				activity.updateNowPlaying();
				// When the player is paused on this playlist, the progress helper is restarted, as
				// the Paused state broadcast does.
				if(activity.audioService != null && activity.isPlayingThisPlaylist() &&
						activity.audioService.getPlayerState() == PlayerState.Paused) {
					if(activity.progressHelper != null) {
						activity.progressHelper.start();
					}
				}
				Radio70143.usesAudioCache();
			}
		} else if("com.mivorio.dev130378.app295280.Radio70143.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// A failed load falls back to expanding the playlist from the resource arrays.
			activity.expandPlaylist();
		} else if("com.mivorio.dev130378.app295280.Radio70143.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			final boolean serviceIsPlayingThisPlaylist = activity.audioService != null &&
					(activity.audioService.getPlaylist() == null ||
					activity.audioService.getPlaylist().matches(activity.playlist));
			final RepeatMode repeatMode = Radio70143.getDefaultRepeatMode();
			final PlaylistMode playlistMode = activity.getPlaylistMode();
			final Playlist loaded = Radio70143_PlaylistManager.getCurrentPlaylist();
			if(loaded != null) {
				activity.playlist = loaded;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				activity.syncPlayerPlaylist(activity.playlist);
				activity.updateListAdapter(activity.getListView());
				if(serviceIsPlayingThisPlaylist) {
					// Synchronize the player with the loaded playlist.
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.reset();
				}
				Radio70143.usesAudioCache();
			}
			// The spinner is hidden even when no playlist was published.
			activity.hideRefreshProgress();
		} else if("com.mivorio.dev130378.app295280.Radio70143.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		} else if("com.mivorio.dev130378.app295280.Radio70143.PlaylistManager.broadcast.ERROR".equals(action)) {
			final String status = intent.getStringExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.STATUS");
			if(status != null) {
				// valueOf throws IllegalArgumentException on an unknown status name; only
				// ERROR_EXPANDING has an effect.
				final PlaylistStatus enumStatus = PlaylistStatus.valueOf(status);
				switch(enumStatus) {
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

/*
 * Handles the playlist manager's results for the radio activity. The manager returns the playlist
 * through its static current-playlist slot, not through the intent. For loaded and expanded
 * playlists this code forces repeat off, keeps the activity's shuffle mode, passes the list to the
 * audio service and rebinds the list adapter. A loaded list is also saved again. A missing saved
 * list triggers an expansion, and both a finished expansion and an expansion error hide the
 * refresh spinner.
 */
package com.mivorio.dev130378.app295280;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio70151$PlaylistManagerReceiver extends BroadcastReceiver {

	final Radio70151 activity;

	public Radio70151$PlaylistManagerReceiver(Radio70151 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev130378.app295280.Radio70151.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Because && binds tighter than ||, fromService becomes false when no service is bound
			// or when the service holds a playlist that does not match the activity's. A service
			// with no playlist leaves it true.
			boolean fromService = true;
			if (activity.audioService == null || activity.audioService.getPlaylist() != null
					&& !activity.audioService.getPlaylist().matches(activity.playlist)) {
				fromService = false;
			}
			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode playlistMode = activity.getPlaylistMode();
			// This is the object that expandPlaylist or savePlaylist placed in the manager's
			// static slot, after the manager has filled it.
			Playlist loaded = Radio70151_PlaylistManager.getCurrentPlaylist();
			if (loaded != null) {
				activity.playlist = loaded;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				// syncServicePlaylist hands the list to the service and resets it only when the
				// service is idle or on a matching list. The fromService branch below does the
				// same thing again for that case.
				Radio70151.syncServicePlaylist(activity, activity.playlist);
				activity.refreshListAdapter(activity.getListView());
				// Only the loaded case saves from here. The expand request asks the manager to
				// save after expanding.
				activity.savePlaylist();
				if (fromService) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.reset();
				}
				activity.refreshPlaybackUi();
				// refreshPlaybackUi does not start blinking, so a service already paused on this
				// list needs it restarted here.
				if (activity.audioService != null && activity.isPlaying()
						&& activity.audioService.getPlayerState() == PlayerState.Paused) {
					Radio70151.startTimeBlinking(activity);
				}
			}
		} else if ("com.mivorio.dev130378.app295280.Radio70151.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// With no usable saved copy, the playlist is rebuilt from resources. The result comes
			// back as PLAYLIST_EXPANDED.
			activity.expandPlaylist();
		} else if ("com.mivorio.dev130378.app295280.Radio70151.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean fromService = true;
			if (activity.audioService == null || activity.audioService.getPlaylist() != null
					&& !activity.audioService.getPlaylist().matches(activity.playlist)) {
				fromService = false;
			}
			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode playlistMode = activity.getPlaylistMode();
			Playlist expanded = Radio70151_PlaylistManager.getCurrentPlaylist();
			if (expanded != null) {
				activity.playlist = expanded;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				Radio70151.syncServicePlaylist(activity, activity.playlist);
				activity.refreshListAdapter(activity.getListView());
				if (fromService) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.reset();
				}
			}
			// The spinner is hidden even when the manager's slot held no playlist.
			activity.hideProgress();
		} else if ("com.mivorio.dev130378.app295280.Radio70151.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		} else if ("com.mivorio.dev130378.app295280.Radio70151.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusText = intent.getStringExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.STATUS");
			if (statusText != null) {
				// PlaylistStatus.valueOf throws for a status name it does not know.
				PlaylistStatus status = PlaylistStatus.valueOf(statusText);
				switch (status) {
				// Only an expansion failure needs handling here, to clear the spinner that
				// expandPlaylist showed.
				case ERROR_EXPANDING:
					activity.hideProgress();
					break;
				default:
					break;
				}
			}
		}
	}

}

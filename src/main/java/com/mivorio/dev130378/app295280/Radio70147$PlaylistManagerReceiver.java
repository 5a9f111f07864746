/*
 * Applies playlist manager broadcasts to the radio activity. A loaded or expanded playlist is
 * fetched through the manager's static current playlist and replaces the activity's playlist, with
 * repeat off and the current order. It is then synced to the service and shown in the list. A
 * failed load from cache starts an expansion instead, and both expansion results and expansion
 * errors hide the progress spinner.
 */
package com.mivorio.dev130378.app295280;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio70147$PlaylistManagerReceiver extends BroadcastReceiver {
				
	final Radio70147 activity;

	public Radio70147$PlaylistManagerReceiver(Radio70147 activity) {
		this.activity = activity;
	}
				
	@Override
	public void onReceive(Context context, Intent intent) {
		boolean sync = false;
		String action = intent.getAction();
		if ("com.mivorio.dev130378.app295280.Radio70147.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// This is computed before mPlaylist is replaced, so sync is true when the service has
			// no playlist or still matches the old one. Only then is the service switched to the
			// new playlist and reset.
			sync = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.mPlaylist));

			RepeatMode mode = RepeatMode.OFF;
			PlaylistMode order = activity.getPlaylistOrder();
			Playlist playlist = Radio70147_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				activity.mPlaylist = playlist;
				activity.mPlaylist.setRepeatMode(mode);
				activity.mPlaylist.setPlaylistMode(order);
				activity.syncPlaylistToService(activity.mPlaylist);
				activity.populateList(activity.getListView());
				// Only the load path saves the playlist here and refreshes the now-playing
				// display.
				activity.savePlaylist();
				if (sync) {
					activity.audioService.setPlaylist(activity.mPlaylist);
					activity.audioService.reset();
				}
				activity.refreshNowPlaying();
				// Restarts the time blink when the service is paused on this playlist.
				if (activity.audioService != null && activity.isPlaylistPlaying() && activity.audioService.getPlayerState() == PlayerState.Paused) {
					activity.startTimeBlink();
				}
			}
		} else if ("com.mivorio.dev130378.app295280.Radio70147.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// Unable to load from cache.
			activity.expandPlaylist();
		} else if ("com.mivorio.dev130378.app295280.Radio70147.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			sync = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.mPlaylist));
			RepeatMode mode = RepeatMode.OFF;
			PlaylistMode order = activity.getPlaylistOrder();
			Playlist playlist = Radio70147_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				activity.mPlaylist = playlist;
				activity.mPlaylist.setRepeatMode(mode);
				activity.mPlaylist.setPlaylistMode(order);
				activity.syncPlaylistToService(activity.mPlaylist);
				activity.populateList(activity.getListView());
				if (sync) {
					activity.audioService.setPlaylist(activity.mPlaylist);
					activity.audioService.reset();
				}
			}
			// This runs even when no playlist is available, so the spinner never stays up after an
			// expansion broadcast.
			activity.hideProgressIndicator();
		} else if ("com.mivorio.dev130378.app295280.Radio70147.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			//nothing
		} else if ("com.mivorio.dev130378.app295280.Radio70147.PlaylistManager.broadcast.ERROR".equals(action)) {
			String error = intent.getStringExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.STATUS");
			if (error != null) {
				// STATUS must name a PlaylistStatus constant; only ERROR_EXPANDING has an effect.
				PlaylistStatus status = PlaylistStatus.valueOf(error);
				switch (status) {
				case ERROR_EXPANDING:
					activity.hideProgressIndicator();
					break;
				default:
					break;
				}
			}
		}
	}
}

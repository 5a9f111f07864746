/*
 * Reacts to Radio70142_PlaylistManager broadcasts by installing the manager's current playlist
 * into the activity. On loaded and expanded events it takes the manager's static current playlist,
 * resets repeat mode to OFF, applies the stored playlist mode, syncs the list with the audio
 * service and rebinds the list view; a loaded list is also saved back through savePlaylist. A
 * not-loaded event calls expandPlaylist, whose completion later arrives here as the expanded
 * event. An expanded event and an ERROR_EXPANDING error both hide the refresh spinner.
 */
package com.mivorio.dev130378.app295280;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

      ////////////////////////////////////////////////////////////////////
      //------------------------------------------------------------------
      // Events:
      // - playlist loaded
      // - playlist not loaded
      // - playlist saved
      // - playlist expanded
      // - error
      //------------------------------------------------------------------
      ////////////////////////////////////////////////////////////////////
public class Radio70142$PlaylistManagerReceiver extends BroadcastReceiver
{
	final Radio70142 activity;
	
	public Radio70142$PlaylistManagerReceiver(Radio70142 activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		
		// For a loaded list, syncPlaylist is computed before activity.playlist is replaced, so it
		// compares the service's list with the old one: it is true when the service has no list or
		// still plays the old list, meaning the service should switch to the new one.
		if ("com.mivorio.dev130378.app295280.Radio70142.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
		{
			// Update UI after loading.
			boolean syncPlaylist = (activity.audioService != null)
				&& ((activity.audioService.getPlaylist() == null)
					|| activity.audioService.getPlaylist().matches(activity.playlist));
			
			// Repeat mode is always reset to OFF here, while the playlist mode comes from the
			// stored preference through getPlaylistMode.
			RepeatMode newRepeatMode = RepeatMode.OFF;
			PlaylistMode newPlaylistMode = activity.getPlaylistMode();
			
			// Get the playlist from the manager.
			Playlist list = Radio70142_PlaylistManager.getCurrentPlaylist();
			
			if (list != null)
			{
				activity.playlist = list;
				activity.playlist.setRepeatMode(newRepeatMode);
				activity.playlist.setPlaylistMode(newPlaylistMode);
				// syncServicePlaylist carries the service's current track index and player state
				// over to the new list when the service's list matches it, and otherwise may leave
				// the service untouched; the later setPlaylist under syncPlaylist still switches a
				// service that had no list or the old list.
				activity.syncServicePlaylist(activity.playlist);
				activity.refreshList(activity.getListView());
				// Saving writes the just-loaded list back through the manager with repeat OFF and
				// the current playlist mode applied.
				activity.savePlaylist();
				
				if (syncPlaylist)
				{
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.reset();
				}
			
				// updateNowPlaying refreshes the title, time and buttons; if the service is paused
				// on this list, the progress monitor is restarted as the Paused state handler in
				// the audio receiver does.
				activity.updateNowPlaying();
				
				if ((activity.audioService != null)
					&& activity.isPlayingThisPlaylist()
					&& (activity.audioService.getPlayerState() == PlayerState.Paused))
				{
					if (activity.progressMonitor != null)
						activity.progressMonitor.start();
				}
			}
		}
		else if ("com.mivorio.dev130378.app295280.Radio70142.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
		{
			// Expand the playlist.
			activity.expandPlaylist();
		}
		else if ("com.mivorio.dev130378.app295280.Radio70142.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
		{
			// Update UI after expanding.
			boolean syncPlaylist = (activity.audioService != null)
				&& ((activity.audioService.getPlaylist() == null)
					|| activity.audioService.getPlaylist().matches(activity.playlist));
			
			// The expanded path mirrors the loaded path but does not save, because expandPlaylist
			// already asks the manager to save after expanding through its SAVE_AFTER_EXPANDING
			// extra.
			RepeatMode newRepeatMode = RepeatMode.OFF;
			PlaylistMode newPlaylistMode = activity.getPlaylistMode();
			
			// Get the playlist from the manager.
			Playlist list = Radio70142_PlaylistManager.getCurrentPlaylist();
			
			if (list != null)
			{
				activity.playlist = list;
				activity.playlist.setRepeatMode(newRepeatMode);
				activity.playlist.setPlaylistMode(newPlaylistMode);
				activity.syncServicePlaylist(activity.playlist);
				activity.refreshList(activity.getListView());
				
				if (syncPlaylist)
				{
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.reset();
				}
			}
			
			// Runs even when the manager returns no playlist, so the spinner started by
			// expandPlaylist stops once expansion reports back.
			activity.hideRefreshProgress();
		}
		else if ("com.mivorio.dev130378.app295280.Radio70142.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
		{
			// Nothing to do.
		}
		else if ("com.mivorio.dev130378.app295280.Radio70142.PlaylistManager.broadcast.ERROR".equals(action))
		{
			String statusText = intent.getStringExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.STATUS");
			
			if (statusText != null)
			{
				// valueOf throws for a status name that is not a PlaylistStatus constant. Only
				// ERROR_EXPANDING is acted on, by stopping the spinner; other statuses are
				// ignored.
				PlaylistStatus status = PlaylistStatus.valueOf(statusText);
				
				switch (status)
				{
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

/*
 * When a Radio70144 screen binds to the audio service, stores the service and refreshes the
 * playback state. It also restarts progress updates if this playlist is paused, and reconciles the
 * screen's playlist with the one the service holds.
 */
package com.mivorio.dev130378.app295280;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio70144ServiceConnection implements ServiceConnection 
{

	final Radio70144 radio;

	Radio70144ServiceConnection(final Radio70144 trackinfo)
	{
		radio = trackinfo;
	}

	@Override
	public final void onServiceConnected(final ComponentName classname, final IBinder binder)
	{
		radio.audioService = (AudioService) ((ServiceBinder) binder).getService();
		radio.serviceBound = true;
		radio.refreshPlaybackState();

		//resume paused playback of this playlist
		if (radio.audioService != null && radio.isPlayingPlaylist() && radio.audioService.getPlayerState() == PlayerState.Paused)
		{
			radio.progressUpdater.start();
		}

		if (radio.playlist != null && radio.audioService != null)
		{
			final Playlist playlistFromService = radio.audioService.getPlaylist();
			// An empty service takes the screen's playlist. A matching one replaces the screen's
			// copy and the adapter's copy, so all three share one object. Both cases reset the
			// player and turn repeat off, and a different, non-empty playlist is left alone.
			if (playlistFromService == null || playlistFromService.size() == 0)
			{
				//set play list
				radio.audioService.setPlaylist(radio.playlist);
				radio.audioService.reset();
				radio.audioService.setRepeatMode(RepeatMode.OFF);
			} else if (radio.playlist.matches(playlistFromService))
			{
				radio.playlist = playlistFromService;
				radio.audioService.reset();
				radio.audioService.setRepeatMode(RepeatMode.OFF);
				final PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
				if (adapter != null)
				{
					adapter.setPlaylist(playlistFromService);
				}
			}

			if (radio.pendingSelectionRestore)
			{
				radio.saveListPosition();
				radio.bindList(radio.getListView());
			}
		}
	}

	@Override
	public final void onServiceDisconnected(final ComponentName name)
	{
		// Only serviceBound is cleared here, and audioService keeps its reference.
		radio.serviceBound = false;
	}

}

/*
 * Connects the Radio70150 screen to the audio service. onServiceConnected unwraps the service,
 * sets serviceBound, refreshes the playback UI and may start progress. It then reconciles
 * playlists: an empty service takes the screen's playlist, a matching one is adopted by the
 * screen, and a different one is left alone. onServiceDisconnected clears only serviceBound,
 * leaving audioService set.
 */
package com.mivorio.dev130378.app295280;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio70150AudioServiceConnection
    implements ServiceConnection
{

    Radio70150AudioServiceConnection(Radio70150 radio70150)
    {
        radio = radio70150;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        radio.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        radio.serviceBound = true;
        radio.refreshPlaybackUi();
        // The time blinks only when a playlist is playing and the player is Paused.
        if(radio.audioService != null && radio.isPlayingPlaylist() && radio.audioService.getPlayerState() == com.mivorio.dev130378.app295280.PlayerState.Paused)
            radio.startProgress();
        if(radio.playlist != null && radio.audioService != null)
        {
            Playlist playlist = radio.audioService.getPlaylist();
            // A missing or empty service playlist is replaced by the screen's playlist, after
            // which the player is reset and repeat is turned off.
            if(playlist == null || playlist.size() == 0)
            {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.reset();
                radio.audioService.setRepeatMode(RepeatMode.OFF);
            } else
            if(radio.playlist.matches(playlist))
            {
                // The screen adopts the service's matching Playlist instance and points the list
                // adapter at it, so all three share one object.
                radio.playlist = playlist;
                radio.audioService.reset();
                radio.audioService.setRepeatMode(RepeatMode.OFF);
                PlaylistAdapter playlistadapter = (PlaylistAdapter)radio.getListAdapter();
                if(playlistadapter != null)
                    playlistadapter.setPlaylist(playlist);
            }
            // pendingSync makes the connection save the list state and rebuild the list, only when
            // playlist and audioService are both non-null.
            if(radio.pendingSync)
            {
                radio.saveListState();
                radio.updateList(radio.getListView());
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        radio.serviceBound = false;
    }

    /**
     * The screen whose service fields, flags and list this connection updates, fixed in the
     * constructor.
     */
    private final Radio70150 radio;
}

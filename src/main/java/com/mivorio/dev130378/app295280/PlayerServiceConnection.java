/*
 * Links the Radio70145 activity to the bound AudioService. On connect it stores the service,
 * refreshes the playback UI and reconciles the two playlists; on disconnect it only clears
 * serviceBound. The playlist step runs only when the activity holds a playlist. Whenever it seeds
 * or adopts a playlist, it also resets the service and reapplies the default repeat mode.
 */
package com.mivorio.dev130378.app295280;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection
    implements ServiceConnection
{

    PlayerServiceConnection(Radio70145 radio70145)
    {
        radio = radio70145;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        // The binder must be a ServiceBinder; any other IBinder makes this cast throw
        // ClassCastException.
        radio.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        radio.serviceBound = true;
        radio.updatePlaybackUi();
        // startTimeBlink runs only when a playlist is playing and the player reports
        // Paused.
        if(radio.audioService != null && radio.isPlayingPlaylist() && radio.audioService.getPlayerState() == com.mivorio.dev130378.app295280.PlayerState.Paused)
            radio.startTimeBlink();
        if(radio.playlist != null && radio.audioService != null)
        {
            Playlist playlist = radio.audioService.getPlaylist();
            // An empty or missing service playlist is seeded from the activity and prepared. If
            // the two match, the service's playlist wins and the adapter is switched to it.
            if(playlist == null || playlist.size() == 0)
            {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.reset();
                radio.audioService.setRepeatMode(Radio70145.getDefaultRepeatMode());
            } else
            if(radio.playlist.matches(playlist))
            {
                // After this swap, the activity and its adapter refer to the same Playlist object
                // the service holds.
                radio.playlist = playlist;
                radio.audioService.reset();
                radio.audioService.setRepeatMode(Radio70145.getDefaultRepeatMode());
                PlaylistAdapter playlistadapter = (PlaylistAdapter)radio.getListAdapter();
                if(playlistadapter != null)
                    playlistadapter.setPlaylist(playlist);
            }
            // This check runs whichever branch above was taken, including neither, so a refresh
            // also happens when the two playlists differ.
            if(radio.needsListRefresh)
            {
                radio.savePlaybackState();
                radio.updateListAdapter(radio.getListView());
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        radio.serviceBound = false;
    }

    private final Radio70145 radio;
}

/*
 * Handles binding of the Radio52825 screen to the audio service. On connect it stores the service,
 * updates the now-playing display and starts the time blink when active playback is paused; then
 * it syncs playlists. A non-empty service playlist that matches the screen's is adopted, and a
 * missing or empty one is replaced by the screen's. In both cases the service is reset with repeat
 * off, while a non-matching non-empty service playlist is left alone.
 */
package com.mivorio.dev130378.app295280;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio52825PlaybackConnection implements ServiceConnection {

    final Radio52825 radio;

    Radio52825PlaybackConnection(Radio52825 parent) {
        radio = parent;
    }

    @Override
    public void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        radio.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        radio.serviceConnected = true;
        radio.updateNowPlaying();
        if(radio.audioService != null && radio.isPlaybackActive() && radio.audioService.getPlayerState() == PlayerState.Paused)
            radio.startTimeBlink();
        if(radio.playlist != null && radio.audioService != null)
        {
            Playlist playlist1 = radio.audioService.getPlaylist();
            if(playlist1 != null && playlist1.size() != 0)
            {
                // Adopting the service's instance puts the screen, the adapter and the service on
                // one playlist object.
                if(radio.playlist.matches(playlist1))
                {
                    radio.playlist = playlist1;
                    radio.audioService.reset();
                    AudioService audioservice1 = radio.audioService;
                    audioservice1.setRepeatMode(RepeatMode.OFF);
                    PlaylistAdapter playlistadapter = (PlaylistAdapter)radio.getListAdapter();
                    if(playlistadapter != null)
                        playlistadapter.setPlaylist(playlist1);
                }
            } else
            {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.reset();
                AudioService audioservice = radio.audioService;
                audioservice.setRepeatMode(RepeatMode.OFF);
            }
            // This runs whatever the playlist outcome above: the playlist state is saved first,
            // then the adapter is rebuilt from the list view.
            if(radio.needsListRefresh)
            {
                radio.savePlaylistState();
                radio.updateListAdapter(radio.getListView());
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentname)
    {
        // Only the connected flag is cleared; audioService keeps its last reference.
        radio.serviceConnected = false;
    }
}

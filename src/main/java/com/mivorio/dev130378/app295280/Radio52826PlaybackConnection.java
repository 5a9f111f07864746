/*
 * Handles binding of the Radio52826 screen to the audio service. On connect it stores the service,
 * updates the playback state and now-playing display, and restores the paused state when active
 * playback is paused. A non-empty service playlist that matches the screen's is adopted, and a
 * missing or empty one is replaced by the screen's. In both cases the service is refreshed and
 * given the mode from readPlaybackMode, while a non-matching non-empty service playlist is left
 * alone.
 */
package com.mivorio.dev130378.app295280;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio52826PlaybackConnection implements ServiceConnection {

    final Radio52826 radio;

    Radio52826PlaybackConnection(Radio52826 parent) {
        radio = parent;
    }

    @Override
    public void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        radio.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        radio.serviceConnected = true;
        Radio52826.updatePlaybackState();
        radio.updateNowPlaying();
        // The paused-state restore needs both active playback and a Paused player state.
        if(radio.audioService != null && radio.isPlaybackActive() && radio.audioService.getState() == PlayerState.Paused)
            Radio52826.restorePausedState(radio);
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
                    radio.audioService.refreshPlaylist();
                    AudioService audioservice1 = radio.audioService;
                    audioservice1.setPlaybackMode(Radio52826.readPlaybackMode());
                    Radio52826.readPlaybackMode();
                    PlaylistAdapter playlistadapter = (PlaylistAdapter)radio.getListAdapter();
                    if(playlistadapter != null)
                        playlistadapter.setPlaylist(playlist1);
                }
            } else
            {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refreshPlaylist();
                AudioService audioservice = radio.audioService;
                audioservice.setPlaybackMode(Radio52826.readPlaybackMode());
            }
            Radio52826.readPlaybackMode();
            // This runs whatever the playlist outcome above: the playback views are reset before
            // the next time update is scheduled.
            if(radio.needsListRefresh)
            {
                Radio52826.resetPlaybackViews(radio);
                Radio52826.scheduleTimeUpdate(radio);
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

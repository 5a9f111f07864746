package com.mivorio.dev130378.app295280;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds to the playback service and reconciles this screen's playlist with the one the service
 * already holds.
 */
final class Radio52825PlaybackConnection implements ServiceConnection {

    final Radio52825 radio;

    Radio52825PlaybackConnection(Radio52825 parent) {
        radio = parent;
    }

    @Override
    public void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        // The binder is cast to ServiceBinder, so binding any other service through this
        // connection throws ClassCastException.
        radio.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        radio.serviceConnected = true;
        Radio52825.updatePlaybackState();
        radio.updateNowPlaying();
        // The paused state is restored only when playback is active and the service reports
        // Paused.
        if(radio.audioService != null && radio.isPlaybackActive() && radio.audioService.getState() == PlayerState.Paused)
            Radio52825.restorePausedState(radio);
        if(radio.playlist != null && radio.audioService != null)
        {
            Playlist playlist1 = radio.audioService.getPlaylist();
            // A null or empty service playlist is replaced by ours; a non-empty one is adopted
            // only if it matches ours.
            if(playlist1 != null && playlist1.size() != 0)
            {
                if(radio.playlist.matches(playlist1))
                {
                    radio.playlist = playlist1;
                    radio.audioService.refreshPlaylist();
                    AudioService audioservice1 = radio.audioService;
                    audioservice1.setPlaybackMode(Radio52825.readPlaybackMode());
                    Radio52825.readPlaybackMode();
                    PlaylistAdapter playlistadapter = (PlaylistAdapter)radio.getListAdapter();
                    if(playlistadapter != null)
                        playlistadapter.setPlaylist(playlist1);
                }
            } else
            {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refreshPlaylist();
                AudioService audioservice = radio.audioService;
                audioservice.setPlaybackMode(Radio52825.readPlaybackMode());
            }
            Radio52825.readPlaybackMode();
            if(radio.needsListRefresh)
            {
                Radio52825.resetPlaybackViews(radio);
                Radio52825.scheduleTimeUpdate(radio);
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentname)
    {
        radio.serviceConnected = false;
    }
}

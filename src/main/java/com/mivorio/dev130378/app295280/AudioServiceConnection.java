package com.mivorio.dev130378.app295280;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Links the Radio40971 screen to the audio service and settles which playlist both use.
 */
final class AudioServiceConnection implements ServiceConnection {
    final Radio40971 radio;

    AudioServiceConnection( Radio40971 radio ) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected( ComponentName name, IBinder service ) {
        // The binder must be a ServiceBinder, or this cast throws.
        ServiceBinder binder = (ServiceBinder) service;
        radio.audioService = (AudioService) binder.getService();
        radio.serviceBound = true;

        radio.refreshNowPlaying();
        // A paused player on this screen's playlist makes the time blink.
        if( (radio.audioService != null) && radio.isServicePlayingPlaylist() ) {
            PlayerState ps = radio.audioService.getPlayerState();
            if( ps == PlayerState.Paused ) {
                radio.startTimeBlink();
            }
        }

        // Set the active playlist via what is in the audio player or update the audio player to use the current playlist
        if( (radio.playlist != null) && (radio.audioService != null) ) {
            Playlist pl = radio.audioService.getPlaylist();
            // An empty or missing player playlist is replaced with this screen's playlist, and
            // ownership is claimed.
            if( (pl == null) || (pl.size() == 0) ) {
                radio.audioService.setPlaylist( radio.playlist );
                radio.audioService.reset();
                radio.audioService.setRepeatMode( RepeatMode.OFF );
            } else {
                // Check if the loaded playlist is the same as the current one, and if so, reload it from the audio service
                if( radio.playlist.matches( pl ) ) {
                    // If the playlists differ, neither side's playlist is replaced.
                    radio.playlist = pl;
                    radio.audioService.reset();
                    radio.audioService.setRepeatMode( RepeatMode.OFF );
                    PlaylistAdapter ad = (PlaylistAdapter) radio.getListAdapter();
                    if( ad != null ) {
                        ad.setPlaylist( pl );
                    }
                }
            }

            // Pending sync work runs only once both the service and a playlist are available.
            if( radio.pendingSync ) {
                radio.savePlaybackState();
                radio.updatePlaylistView( radio.getListView() );
            }
        }
    }

    @Override
    public final void onServiceDisconnected( ComponentName name ) {
        // Only the flag is cleared; the audioService field keeps its last value.
        radio.serviceBound = false;
    }

}

package com.mivorio.dev130378.app295280;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the playback service and reconciles its playlist with the one this activity shows.
 */
final class PlaybackServiceConnectionAlt implements ServiceConnection {
    private final Radio52828 radio;

    PlaybackServiceConnectionAlt(Radio52828 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName component, IBinder binder) {
        // Throws ClassCastException if the binder is not a ServiceBinder.
        radio.audioService = (AudioService) ((ServiceBinder) binder).a();
        radio.serviceBound = true;

        Radio52828.resetPlaybackState();
        radio.refreshNowPlaying();

        if (radio.audioService != null && 
                radio.isPlayingFromPlaylist() && 
                radio.audioService.u() == PlayerState.Paused) {
            radio.restorePausedState();
        }

        if (radio.playlist != null && radio.audioService != null) {
            Playlist playlist = radio.audioService.t();
            // A non-empty service playlist replaces the local one only when
            // radio.playlist.a(playlist) holds. A null or empty one is given the local playlist
            // instead.
            if (playlist != null && playlist.c() != 0) {
                if (radio.playlist.a(playlist)) {
                    radio.playlist = playlist;
                    radio.audioService.b();

                    radio.audioService.c(Radio52828.getPlaylistPath());
                    Radio52828.getPlaylistPath();

                    PlaylistAdapter adapter = (PlaylistAdapter) 
                                              radio.getListAdapter();
                    if (adapter != null) {
                        adapter.a(playlist);
                    }
                }
            } else {
                radio.audioService.a(radio.playlist);
                radio.audioService.b();

                radio.audioService.c(Radio52828.getPlaylistPath());
            }

            Radio52828.getPlaylistPath();

            // Runs only when pendingSync is set and both the local playlist and the service are
            // present.
            if (radio.pendingSync) {
                radio.refreshListAfterBind();
                radio.syncPendingState();
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName component) {
        // audioService keeps its last reference here, and only serviceBound reflects the lost
        // connection.
        radio.serviceBound = false;
    }
}

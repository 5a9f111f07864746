/*
 * Binds the activity to the playback service. On connect it stores the service, marks it
 * connected, refreshes the UI and blinks the time if a playlist track is paused. It then
 * reconciles playlists: a matching non-empty service playlist is adopted by the activity and its
 * adapter, while an empty service receives the activity's playlist. If a list refresh is pending,
 * state is saved and the list rebuilt.
 */
package com.mivorio.dev130378.app295280;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection implements ServiceConnection {
    private final Radio52827 radio;

    PlaybackServiceConnection(Radio52827 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName component, IBinder binder) {
        // The binder must be a ServiceBinder; any other binder type throws ClassCastException
        // here.
        radio.audioService = (AudioService) ((ServiceBinder) binder).getService();
        radio.serviceConnected = true;

        radio.updatePlaybackUi();

        if (radio.audioService != null && 
                radio.isPlayingFromPlaylist() && 
                radio.audioService.getPlayerState() == PlayerState.Paused) {
            radio.startTimeBlink();
        }

        if (radio.playlist != null && radio.audioService != null) {
            Playlist playlist = radio.audioService.getPlaylist();
            if (playlist != null && playlist.size() != 0) {
                // A non-empty service playlist that does not match is left alone, and the activity
                // keeps its own.
                if (radio.playlist.matches(playlist)) {
                    radio.playlist = playlist;
                    radio.audioService.reset();

                    radio.audioService.setRepeatMode(Radio52827.getDefaultRepeatMode());

                    PlaylistAdapter adapter = (PlaylistAdapter) 
                                              radio.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(playlist);
                    }
                }
            } else {
                // The service has no tracks, so the activity's playlist is pushed to it, again
                // followed by reset and the default repeat mode.
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.reset();

                radio.audioService.setRepeatMode(Radio52827.getDefaultRepeatMode());
            }


            if (radio.needsListRefresh) {
                radio.savePlaybackState();
                radio.updateListAdapter(radio.getListView());
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName component) {
        // Only the flag is cleared; audioService still refers to the old service.
        radio.serviceConnected = false;
    }
}

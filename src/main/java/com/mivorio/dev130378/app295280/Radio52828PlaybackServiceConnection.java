/*
 * On bind, stores the playback service, refreshes now-playing state, and starts progress updates
 * when this playlist's track is paused. It then reconciles the radio's playlist with the one the
 * service holds. Disconnecting only clears serviceBound and keeps the audioService reference.
 */
package com.mivorio.dev130378.app295280;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio52828PlaybackServiceConnection implements ServiceConnection {
    private final Radio52828 radio;

    Radio52828PlaybackServiceConnection(Radio52828 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName component, IBinder binder) {
        radio.audioService = (AudioService) ((ServiceBinder) binder).getService();
        radio.serviceBound = true;

        radio.refreshNowPlaying();

        // Progress updates start here only in the Paused state; the null check covers getService
        // returning null.
        if (radio.audioService != null && 
                radio.isPlayingFromPlaylist() && 
                radio.audioService.getPlayerState() == PlayerState.Paused) {
            radio.progressHelper.start();
        }

        if (radio.playlist != null && radio.audioService != null) {
            Playlist playlist = radio.audioService.getPlaylist();
            // A non-empty service playlist that matches the radio's becomes the radio's own
            // reference and the adapter's playlist. A non-empty one that doesn't match is left
            // alone, with no reset and no repeat mode set.
            if (playlist != null && playlist.size() != 0) {
                if (radio.playlist.matches(playlist)) {
                    radio.playlist = playlist;
                    radio.audioService.reset();

                    radio.audioService.setRepeatMode(Radio52828.getRepeatMode());

                    PlaylistAdapter adapter = (PlaylistAdapter) 
                                              radio.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(playlist);
                    }
                }
            } else {
                // An empty or absent service playlist is replaced by the radio's playlist, then
                // reset with the configured repeat mode.
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.reset();

                radio.audioService.setRepeatMode(Radio52828.getRepeatMode());
            }


            // Runs only after the playlists are reconciled; pendingSync is read but not cleared
            // here.
            if (radio.pendingSync) {
                radio.saveListState();
                radio.updateListAdapter(radio.getListView());
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName component) {
        radio.serviceBound = false;
    }
}

/*
 * Reacts to the playlist manager's broadcasts for this screen. PLAYLIST_LOADED and
 * PLAYLIST_EXPANDED both take the manager's static current playlist, force repeat OFF, reapply the
 * activity's shuffle mode, hand it to the playback service and rebind the list. The loaded case
 * also saves it and restarts the pause blinker. PLAYLIST_NOT_LOADED asks the activity to expand
 * the playlist, and the result of that later arrives here as PLAYLIST_EXPANDED. An ERROR broadcast
 * with status ERROR_EXPANDING hides the refresh spinner.
 */
package com.mivorio.dev130378.app295280;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio70144$PlaylistManagerReceiver extends
        BroadcastReceiver {
    final Radio70144 activity;

    public Radio70144$PlaylistManagerReceiver(Radio70144 activity) {
        super();

        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("com.mivorio.dev130378.app295280.Radio70144.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // syncPlayer is worked out before activity.playlist is replaced, so it compares
            // against the old list: it is true when the service has no playlist or is playing the
            // list being replaced.
            boolean syncPlayer = (this.activity.audioService != null && (this.activity.audioService
                    .getPlaylist() == null || this.activity.audioService
                    .getPlaylist().matches(this.activity.playlist)));

            // Repeat is reset to OFF on every load, while the shuffle mode carries over from
            // getPlaybackMode.
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = this.activity.getPlaybackMode();
            Playlist loadedPlaylist = Radio70144_PlaylistManager
                    .getCurrentPlaylist();

            // A null current playlist leaves the activity's list, service and UI untouched.
            if (loadedPlaylist != null) {
                this.activity.playlist = loadedPlaylist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlaylistMode(playlistMode);
                this.activity.syncServicePlaylist(this.activity.playlist);
                this.activity.bindList(this.activity.getListView());
                this.activity.savePlaylist();
                // After syncServicePlaylist, a service that had no playlist or was playing the old
                // list is handed the new one again and reset.
                if (syncPlayer) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.reset();
                }
                this.activity.refreshPlaybackState();
                // If this list is playing and the service is paused, the blinker is restarted,
                // because rebinding the list does not restore it.
                if (this.activity.audioService != null
                        && this.activity.isPlayingPlaylist()
                        && this.activity.audioService
                        .getPlayerState() == PlayerState.Paused) {
                    if (this.activity.progressUpdater != null) {
                        this.activity.progressUpdater.start();
                    }
                }
            }
        } else if ("com.mivorio.dev130378.app295280.Radio70144.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action)) {
            this.activity.expandPlaylist();
        } else if ("com.mivorio.dev130378.app295280.Radio70144.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action)) {
            boolean syncPlayer = (this.activity.audioService != null && (this.activity.audioService
                    .getPlaylist() == null || this.activity.audioService
                    .getPlaylist().matches(this.activity.playlist)));

            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = this.activity.getPlaybackMode();
            Playlist expandedPlaylist = Radio70144_PlaylistManager
                    .getCurrentPlaylist();

            if (expandedPlaylist != null) {
                this.activity.playlist = expandedPlaylist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlaylistMode(playlistMode);
                this.activity.syncServicePlaylist(this.activity.playlist);
                this.activity.bindList(this.activity.getListView());
                if (syncPlayer) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.reset();
                }
            }
            // The spinner is hidden even when the manager returned no playlist, so the refresh
            // indicator cannot stay on after an empty expansion.
            this.activity.hideRefreshSpinner();
        } else if ("com.mivorio.dev130378.app295280.Radio70144.PlaylistManager.broadcast.PLAYLIST_SAVED"
                .equals(action)) {
        } else if ("com.mivorio.dev130378.app295280.Radio70144.PlaylistManager.broadcast.ERROR"
                .equals(action)) {
            String status = intent
                    .getStringExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.STATUS");
            if (status != null) {
                // valueOf throws IllegalArgumentException if the STATUS extra is not a
                // PlaylistStatus constant name.
                PlaylistStatus statusEnum = PlaylistStatus
                        .valueOf(status);
                switch (statusEnum) {
                    case ERROR_EXPANDING:
                        this.activity.hideRefreshSpinner();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}

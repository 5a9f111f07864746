/*
 * Reacts to playlist manager broadcasts by installing the manager's current playlist into the
 * activity. A loaded or expanded playlist gets the default repeat mode and the activity's playlist
 * mode, is synced to the audio service and bound to the list; a failed load falls back to
 * expanding the playlist from resources. The end of an expansion, or an expansion error, hides the
 * refresh spinner. Only the load path also saves the playlist and restarts the blink for a paused
 * service.
 */
package com.mivorio.dev130378.app295280;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio70145$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio70145 radio;

    public Radio70145$PlaylistManagerReceiver(Radio70145 radio) {
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if (Radio70145.ACTION_PLAYLIST_LOADED.equals(action)) {
            // Computed before the activity's playlist field is replaced: the service takes the new
            // playlist only if it has none or its current one matches the activity's old one, so a
            // service on some other playlist is left alone.
            final boolean isActive = ((radio.audioService != null) && 
                ((radio.audioService.getPlaylist() == null) || 
                    radio.audioService.getPlaylist().matches(radio.playlist)));
            // Repeat mode is reset to OFF on every load, while the playlist mode is read from
            // getPlaylistMode before the playlist field changes.
            final RepeatMode repeatMode = Radio70145.getDefaultRepeatMode();
            final PlaylistMode playlistMode = radio.getPlaylistMode();
            final Playlist pl =
                Radio70145_PlaylistManager.getCurrentPlaylist();
            if (pl != null) {
                radio.playlist = pl;
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(playlistMode);
                // sync carries the service's current index and state over to the new playlist
                // before the adapter redraws.
                radio.sync(radio.playlist);
                radio.updateListAdapter(radio.getListView());
                // Hands the playlist to the manager to be written under the same file name it was
                // loaded from.
                radio.savePlaylist();
                if (isActive) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.reset();
                }
                radio.updatePlaybackUi();
                // updatePlaybackUi does not touch the blink, so a paused service needs it started
                // here.
                if (radio.audioService != null && radio.isPlayingPlaylist() && 
                        radio.audioService.getPlayerState() == PlayerState.Paused) {
                    if (radio.progressUpdater != null) {
                        radio.progressUpdater.start();
                    }
                }
            }
        }
        else if (Radio70145.ACTION_PLAYLIST_NOT_LOADED.equals(action)) {
            // No saved playlist could be used, so expandPlaylist rebuilds it from the resource
            // arrays and shows the refresh spinner.
            radio.expandPlaylist();
        }
        else if (Radio70145.ACTION_PLAYLIST_EXPANDED.equals(action)) {
            final boolean isActive = ((radio.audioService != null) &&
                    ((radio.audioService.getPlaylist() == null) ||
                        radio.audioService.getPlaylist().matches(radio.playlist)));
            final RepeatMode repeatMode = Radio70145.getDefaultRepeatMode();
            final PlaylistMode playlistMode = radio.getPlaylistMode();
            final Playlist pl =
                Radio70145_PlaylistManager.getCurrentPlaylist();
            if (pl != null) {
                radio.playlist = pl;
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(playlistMode);
                radio.sync(radio.playlist);
                radio.updateListAdapter(radio.getListView());
                // Same installation as the loaded case, but without saving or restarting the
                // blink.
                if (isActive) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.reset();
                }
            }
            // Hidden whether or not a playlist was produced, so the spinner stops once expansion
            // reports back.
            radio.hideRefreshProgress();
        }
        else if (Radio70145.ACTION_PLAYLIST_SAVED.equals(action)) {

        }
        else if (Radio70145.ACTION_PLAYLIST_ERROR.equals(action)) {
            final String status =
                intent.getStringExtra(Radio70145.PLAYLIST_EXTRA_STATUS);
            if (status != null) {
                // valueOf throws on a status name that matches no PlaylistStatus constant.
                final PlaylistStatus statusEnum = PlaylistStatus.valueOf(status);
                switch (statusEnum) {
                    // Only an expansion error changes the UI; every other error status is ignored.
                    case ERROR_EXPANDING: {
                        radio.hideRefreshProgress();
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    }
}

/*
 * Reacts to broadcasts from the playlist manager service and installs the playlist it produced
 * into the activity. On PLAYLIST_LOADED or PLAYLIST_EXPANDED it takes the manager's current
 * playlist, forces repeat off, keeps the activity's order mode, hands the list to the audio
 * service and the list view, and resets the service when it was already on a matching playlist.
 * PLAYLIST_NOT_LOADED falls back to expanding the playlist from resources. An ERROR with status
 * ERROR_EXPANDING, and any PLAYLIST_EXPANDED, hides the refresh spinner started by expandPlaylist.
 */
package com.mivorio.dev130378.app295280;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio40971$PlaylistManagerReceiver extends BroadcastReceiver {

    final Radio40971 activity;
    
    public Radio40971$PlaylistManagerReceiver(Radio40971 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev130378.app295280.Radio40971.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before activity.playlist is replaced: true when a service is bound and its
            // playlist is null or matches the old activity playlist. For example, no service gives
            // false, and a service with no playlist yet gives true.
            boolean isSameService = !(activity.audioService == null || activity.audioService.getPlaylist() != null && !activity.audioService.getPlaylist().matches(activity.playlist));
            // Repeat is always reset to OFF for a freshly loaded list, while the shuffle or
            // sequential order is read from the activity before its playlist changes.
            RepeatMode mode = RepeatMode.OFF;
            PlaylistMode order = activity.getPlaylistMode();
            Playlist pl = Radio40971_PlaylistManager.getCurrentPlaylist();
            if (pl != null) {
                activity.playlist = pl;
                activity.playlist.setRepeatMode(mode);
                activity.playlist.setPlaylistMode(order);
                // The service is given the new list first so its current track index is carried
                // over before the list view and adapter show it.
                activity.syncServicePlaylist(activity.playlist);
                activity.updatePlaylistView(activity.getListView());
                // Only the loaded branch saves here; the expand request already asks the manager
                // to save after expanding.
                activity.savePlaylist();
                if (isSameService) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.reset();
                }
                activity.refreshNowPlaying();
                // A paused service gets its blinking time back, since the reset above does not
                // restart the blink.
                if (activity.audioService != null && activity.isServicePlayingPlaylist() && activity.audioService.getPlayerState() == PlayerState.Paused) {
                    activity.startTimeBlink();
                }
            }
        } else if ("com.mivorio.dev130378.app295280.Radio40971.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // Nothing cached could be loaded, so the playlist is rebuilt from the resource arrays,
            // which leads to a later PLAYLIST_EXPANDED.
            activity.expandPlaylist();
        } else if ("com.mivorio.dev130378.app295280.Radio40971.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean isSameService = !(activity.audioService == null || activity.audioService.getPlaylist() != null && !activity.audioService.getPlaylist().matches(activity.playlist));
            RepeatMode mode = RepeatMode.OFF;
            PlaylistMode order = activity.getPlaylistMode();
            Playlist pl = Radio40971_PlaylistManager.getCurrentPlaylist();
            if (pl != null) {
                activity.playlist = pl;
                activity.playlist.setRepeatMode(mode);
                activity.playlist.setPlaylistMode(order);
                activity.syncServicePlaylist(activity.playlist);
                activity.updatePlaylistView(activity.getListView());
                if (isSameService) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.reset();
                }
            }
            // Runs even when the manager has no current playlist, so the spinner never stays on
            // after an expand reply.
            activity.hideRefreshProgress();
        } else if ("com.mivorio.dev130378.app295280.Radio40971.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        } else if ("com.mivorio.dev130378.app295280.Radio40971.PlaylistManager.broadcast.ERROR".equals(action)) {
            String extra = intent.getStringExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.STATUS");
            if (extra != null) {
                // valueOf throws IllegalArgumentException when the STATUS extra is not a
                // PlaylistStatus name; a missing extra is skipped by the null check above.
                PlaylistStatus status = PlaylistStatus.valueOf(extra);
                switch (status) {
                case ERROR_EXPANDING:
                    activity.hideRefreshProgress();
                    break;
                default:
                    break;
                }
            }
        }
    }
}

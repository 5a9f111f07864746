/*
 * Applies the playlist manager's broadcast results to the activity's playlist, list and spinner.
 * On PLAYLIST_LOADED and PLAYLIST_EXPANDED it takes the manager's static current playlist, forces
 * repeat to OFF while keeping the stored shuffle mode, passes it to the audio service through
 * syncServicePlaylist and repopulates the list. A failed load starts an expansion instead, and a
 * finished expansion or an ERROR_EXPANDING status hides the refresh spinner. The activity
 * registers this receiver in onStart and unregisters it in onStop.
 */
package com.mivorio.dev130378.app295280;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio70146$PlaylistManagerReceiver extends BroadcastReceiver {
    /**
     * Activity whose playlist field, list and service this receiver updates.
     */
    final Radio70146 activity;
    
    public Radio70146$PlaylistManagerReceiver(Radio70146 activity) {
        this.activity = activity;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev130378.app295280.Radio70146.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before activity.playlist is replaced, so it compares the service's playlist
            // with the old one; it is also true when the service holds no playlist at all.
            boolean playlistMatches = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist));
            
            // Repeat mode is reset to OFF on every load, while the shuffle mode comes from
            // getPlaylistMode, which prefers the stored preference.
            RepeatMode prevMode = RepeatMode.OFF;
            PlaylistMode playlistMode = activity.getPlaylistMode();
            
            Playlist plstSaved = Radio70146_PlaylistManager.getCurrentPlaylist();
            // When the manager has no current playlist, nothing changes and the old playlist stays
            // on screen.
            if (plstSaved != null) {
                activity.playlist = plstSaved;
                activity.playlist.setRepeatMode(prevMode);
                activity.playlist.setPlaylistMode(playlistMode);
                
                activity.syncServicePlaylist(activity.playlist);

                // Populate the track list
                activity.updateList(activity.getListView());
                // The loaded playlist is written back through savePlaylist; the expanded branch
                // skips this step because expandPlaylist already asks the manager to save after
                // expanding.
                activity.savePlaylist();
                if (playlistMatches) {
                    // After syncServicePlaylist, a matching service is given the new playlist once
                    // more and reset, so playback can continue on the fresh object.
                    activity.audioService.setPlaylist(activity.playlist); // Attempt to maintain playback if any
                    activity.audioService.reset();
                }
                
                // Make sure the now playing text is up-to-date
                activity.refreshNowPlaying();
    
                // A paused player of this playlist gets its blink indicator restarted, since
                // replacing the playlist does not restore it.
                if (activity.audioService != null && activity.isPlayingThisPlaylist() && activity.audioService.getPlayerState() == PlayerState.Paused) {
                    if (activity.progressIndicator != null) {
                        activity.progressIndicator.start();
                    }
                }                
            }
        } else if ("com.mivorio.dev130378.app295280.Radio70146.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // Something wrong, try again
            activity.expandPlaylist();
        } else if ("com.mivorio.dev130378.app295280.Radio70146.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean playlistMatches = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist));
            
            RepeatMode prevMode = RepeatMode.OFF;
            PlaylistMode playlistMode = activity.getPlaylistMode();
            
            Playlist plstSaved = Radio70146_PlaylistManager.getCurrentPlaylist();
            if (plstSaved != null) {
                activity.playlist = plstSaved;
                activity.playlist.setRepeatMode(prevMode);
                activity.playlist.setPlaylistMode(playlistMode);
                
                activity.syncServicePlaylist(activity.playlist);

                // Populate the track list
                activity.updateList(activity.getListView());
                if (playlistMatches) {
                    activity.audioService.setPlaylist(activity.playlist); // Attempt to maintain playback if any
                    activity.audioService.reset();
                }
            }
            
            // Runs outside the null check, so the spinner stops even when getCurrentPlaylist
            // returns null.
            activity.hideRefreshing();
        } else if ("com.mivorio.dev130378.app295280.Radio70146.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        } else if ("com.mivorio.dev130378.app295280.Radio70146.PlaylistManager.broadcast.ERROR".equals(action)) {
            // The status name is parsed into PlaylistStatus; an unknown name returns quietly, and
            // only ERROR_EXPANDING has an effect, which is to stop the spinner.
            String plistStatus = intent.getStringExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.STATUS");
            if (plistStatus != null) {
                PlaylistStatus status;
                try {
                    status = PlaylistStatus.valueOf(plistStatus);
                } catch (IllegalArgumentException e) {
                    return;
                }
                
                switch (status) {
                    case ERROR_EXPANDING:
                        activity.hideRefreshing();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}

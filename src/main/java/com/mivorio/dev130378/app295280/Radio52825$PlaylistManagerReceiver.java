/*
 * Applies playlist manager results to the activity. After a load or an expansion it takes the
 * manager's current playlist, sets repeat off and the activity's playlist mode on it, passes it to
 * the audio service and rebinds the list. After a load it also starts a save and refreshes the
 * now-playing display. A not-loaded result starts an expansion. Expansion results, whether success
 * or ERROR_EXPANDING, hide the refresh spinner.
 */
package com.mivorio.dev130378.app295280;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio52825$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio52825 activity;

    public Radio52825$PlaylistManagerReceiver(Radio52825 connection) {
        activity = connection;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev130378.app295280.Radio52825.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // wasPlaying must be computed before activity.playlist is replaced. It is true when a
            // service is bound and either holds no playlist or holds one matching the old list.
            // For example, a service with a null playlist gives true, so the new list is pushed
            // and the service reset below.
            boolean wasPlaying = (activity.audioService != null &&
                (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist)));

            RepeatMode rm = RepeatMode.OFF;
            PlaylistMode mode = activity.getPlaylistMode();

            // A null current playlist skips every update, so the list already on screen stays in
            // place.
            Playlist list = Radio52825_PlaylistManager.getCurrentPlaylist();
            if (list != null) {
                activity.playlist = list;
                activity.playlist.setRepeatMode(rm);
                activity.playlist.setPlaylistMode(mode);
                activity.syncServicePlaylist(activity.playlist);

                activity.updateListAdapter(activity.getListView());
                // savePlaylist sets this list as the manager's current playlist and starts a SAVE
                // request for the JSON file.
                activity.savePlaylist();
                if (wasPlaying) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.reset();
                }
                activity.updateNowPlaying();
                // A paused service needs its time blink restarted after the swap; updateNowPlaying
                // only sets the time text and buttons.
                if (activity.audioService != null && activity.isPlaybackActive() && activity.audioService.getPlayerState() == PlayerState.Paused) {
                    activity.startTimeBlink();
                }
            }
        } else if ("com.mivorio.dev130378.app295280.Radio52825.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // When nothing could be loaded, the list is built again from the resource arrays
            // through an expansion request.
            activity.expandPlaylist();
        } else if ("com.mivorio.dev130378.app295280.Radio52825.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean wasPlaying = (activity.audioService != null &&
                (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist)));

            RepeatMode rm = RepeatMode.OFF;
            PlaylistMode mode = activity.getPlaylistMode();

            Playlist list = Radio52825_PlaylistManager.getCurrentPlaylist();
            if (list != null) {
                activity.playlist = list;
                activity.playlist.setRepeatMode(rm);
                activity.playlist.setPlaylistMode(mode);
                activity.syncServicePlaylist(activity.playlist);

                activity.updateListAdapter(activity.getListView());
                if (wasPlaying) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.reset();
                }
            }
            // The spinner is hidden even when no playlist came back.
            activity.hideRefreshProgress();
        } else if (!"com.mivorio.dev130378.app295280.Radio52825.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                && "com.mivorio.dev130378.app295280.Radio52825.PlaylistManager.broadcast.ERROR".equals(action)) {
            // Only the ERROR action gets here; PLAYLIST_SAVED is ignored. valueOf throws on an
            // unknown status name, and statuses other than ERROR_EXPANDING change nothing.
            String statusName = intent.getStringExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.STATUS");
            if (statusName != null) {
                PlaylistStatus status = PlaylistStatus.valueOf(statusName);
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

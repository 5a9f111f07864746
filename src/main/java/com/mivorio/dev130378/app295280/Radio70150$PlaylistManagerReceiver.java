/*
 * Installs the playlist produced by the playlist manager service into the Radio70150 activity and,
 * when the service was following the old one, into the audio service. LOADED and EXPANDED both
 * take Radio70150_PlaylistManager.getCurrentPlaylist(), force repeat off, keep the activity's
 * current order, sync the service and rebuild the list. Only LOADED also saves the playlist and
 * refreshes the playback UI. NOT_LOADED starts an expansion from resources, and EXPANDED or an
 * ERROR_EXPANDING status hides the refresh spinner that expandPlaylist showed.
 */
package com.mivorio.dev130378.app295280;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio70150$PlaylistManagerReceiver extends BroadcastReceiver
{

    final Radio70150 activity;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if("com.mivorio.dev130378.app295280.Radio70150.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
        {
            boolean updateService = false;
            // Decided before activity.playlist is replaced: the service is reset onto the new
            // playlist only if it has none or matched the old one, so a service playing another
            // playlist keeps it.
            if(activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist)))
                updateService = true;
            // Read before the swap because getPlaylistOrder takes the order from
            // activity.playlist, so the previous shuffle setting carries over to the new playlist.
            PlaylistMode order = activity.getPlaylistOrder();
            Playlist playlist = Radio70150_PlaylistManager.getCurrentPlaylist();
            if(playlist != null)
            {
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(RepeatMode.OFF);
                activity.playlist.setPlaylistMode(order);
                activity.syncServicePlaylist(activity.playlist);
                activity.updateList(activity.getListView());
                // The loaded playlist is written back through the manager, which receives it by
                // setCurrentPlaylist inside savePlaylist.
                activity.savePlaylist();
                if(updateService)
                {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.reset();
                }
                activity.refreshPlaybackUi();
                // A paused service restarts progressSpinner here, because refreshPlaybackUi only
                // sets the text and buttons.
                if(activity.audioService != null && activity.isPlayingPlaylist() && activity.audioService.getPlayerState() == PlayerState.Paused)
                {
                    activity.startProgress();
                }
            }
        } else
        if("com.mivorio.dev130378.app295280.Radio70150.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
            activity.expandPlaylist();
        else
        if("com.mivorio.dev130378.app295280.Radio70150.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
        {
            boolean updateService = false;
            if(activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist)))
                updateService = true;
            PlaylistMode order = activity.getPlaylistOrder();
            Playlist playlist = Radio70150_PlaylistManager.getCurrentPlaylist();
            if(playlist != null)
            {
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(RepeatMode.OFF);
                activity.playlist.setPlaylistMode(order);
                activity.syncServicePlaylist(activity.playlist);
                activity.updateList(activity.getListView());
                if(updateService)
                {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.reset();
                }
            }
            // Runs even when no playlist came back, so the spinner does not stay up after an
            // EXPANDED broadcast.
            activity.hideRefreshSpinner();
        } else
        if(!"com.mivorio.dev130378.app295280.Radio70150.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action) && "com.mivorio.dev130378.app295280.Radio70150.PlaylistManager.broadcast.ERROR".equals(action))
        {
            String status = intent.getStringExtra("com.mivorio.dev130378.app295280.PlaylistManager.extra.STATUS");
            if(status != null)
            {
                // An unknown status name makes valueOf throw IllegalArgumentException; only
                // ERROR_EXPANDING has an effect.
                switch (PlaylistStatus.valueOf(status))
                {
                case ERROR_EXPANDING:
                    activity.hideRefreshSpinner();
                    break;

                default:
                    break;
                }
            }
        }
    }

    public Radio70150$PlaylistManagerReceiver(Radio70150 radio70150)
    {
        super();
        activity = radio70150;
    }
}

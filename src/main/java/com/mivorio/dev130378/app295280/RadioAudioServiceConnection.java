/*
 * Handles binding to the audio service for a Radio70151 activity. On connection it stores the
 * service and sets the bound flag, refreshes the playback UI, and may start the time blinking. It
 * then reconciles the activity's playlist with the service's playlist. On disconnection only the
 * bound flag is cleared, so the audioService reference stays on the activity.
 */
package com.mivorio.dev130378.app295280;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class RadioAudioServiceConnection implements ServiceConnection {
    final Radio70151 radio;

    RadioAudioServiceConnection(Radio70151 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name,
            IBinder binder) {
        Radio70151 activity = this.radio;
        // Assumes the binder is a ServiceBinder; any other binder type throws ClassCastException
        // here.
        radio.audioService = (AudioService) ((ServiceBinder) binder).getService();
        radio.serviceBound = true;
        activity.refreshPlaybackUi();
        // The time blinks only when the service is on this playlist and reports Paused.
        if ((radio.audioService != null) && (activity.isPlaying())
                && (radio.audioService.getPlayerState() == PlayerState.Paused)) {
            Radio70151.startTimeBlinking(activity);
        }
        Playlist servicePlaylist;
        // Playlist reconciliation and the pending-selection step run only when both the activity
        // playlist and the service exist.
        if ((radio.playlist != null) && (radio.audioService != null)) {
            servicePlaylist = radio.audioService.getPlaylist();
            // A null or empty service playlist takes the activity's list, then playback is reset
            // and repeat is turned off.
            if ((servicePlaylist == null) || (servicePlaylist.size() == 0)) {
                radio.audioService.setPlaylist(radio.playlist);

                radio.audioService.reset();
                radio.audioService.setRepeatMode(RepeatMode.OFF);
            } else {
                // When the lists match, the activity and its adapter adopt the service's instance
                // so all share one object. When they do not match, neither list changes and no
                // reset happens.
                if (radio.playlist.matches(servicePlaylist)) {
                    radio.playlist = servicePlaylist;
                    radio.audioService.reset();
                    radio.audioService.setRepeatMode(RepeatMode.OFF);
                    PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(servicePlaylist);
                    }
                }
            }
            // Runs after either branch, saving preferences before the list view is refreshed.
            if (radio.pendingSelection) {
                activity.savePreferences();
                activity.refreshListAdapter(activity.getListView());
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        radio.serviceBound = false;
    }
}

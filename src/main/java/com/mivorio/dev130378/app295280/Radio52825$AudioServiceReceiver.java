/*
 * Passes audio service broadcasts to the activity's playback controls, but only while the
 * activity's playlist is the one the bound service holds. State changes update the track title,
 * play and pause buttons, time blink and seek bar, then redraw the list rows. Position broadcasts
 * move the seek bar and the current-time text. Now-playing text broadcasts set the title, and
 * error broadcasts show their message as the title. All work goes through the package-private
 * fields and methods of the activity passed to the constructor, which registers the receiver in
 * onStart and unregisters it in onStop.
 */
package com.mivorio.dev130378.app295280;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio52825$AudioServiceReceiver extends BroadcastReceiver {
    final Radio52825 activity;

    public Radio52825$AudioServiceReceiver(Radio52825 connection) {
        activity = connection;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Broadcasts are dropped unless isPlaybackActive holds: a service is bound and its
        // playlist matches the activity's. Playback of some other list cannot change these
        // controls.
        if (activity.isPlaybackActive()) {
            if ("com.mivorio.dev130378.app295280.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.mivorio.dev130378.app295280.extra.STATE");
                intent.getIntExtra("com.mivorio.dev130378.app295280.extra.PLAYER_TYPE", 0);
                // valueOf throws IllegalArgumentException for an unknown name and
                // NullPointerException when the extra is missing, so every STATE_CHANGED sender
                // must put a valid PlayerState name.
                PlayerState state = PlayerState.valueOf(stateName);
                switch (state) {
                case Preparing:
                    if (activity.audioService != null) {
                        activity.setTrackTitle(activity.audioService.getNowPlayingText());
                    }
                    activity.updatePlayPauseButtons(true);
                    activity.stopTimeBlink();
                    if (activity.seekBar != null) {
                        activity.seekBar.setProgress(0);
                    }
                    // Preparing resets the display to the start of a track, with the seek bar at 0
                    // and the time at "0:00".
                    activity.setCurrentTimeText("0:00");
                    break;
                case Stopped:
                    activity.resetSeekBar();
                    activity.updatePlayPauseButtons(false);
                    activity.stopTimeBlink();
                    // The title is cleared only when statusText is set and is not already the
                    // no-track string, so a "no track" message stays on screen after a stop.
                    if (activity.statusText != null && !(activity.statusText.equals(activity.getString(R.string.no_track)))) {
                        activity.setTrackTitle("");
                    }
                    break;
                case Playing:
                    activity.updateNowPlaying();
                    activity.updatePlayPauseButtons(true);
                    activity.stopTimeBlink();
                    break;
                case Paused:
                    activity.updatePlayPauseButtons(false);
                    // Paused shows the play button and starts the time blink. Every other handled
                    // state calls stopTimeBlink, which makes the time view visible again.
                    activity.startTimeBlink();
                    break;
                default:
                    break;
                }
                // Rows are redrawn after any state change so the list reflects the new player
                // state. The cast assumes the adapter is a BaseAdapter.
                BaseAdapter a = (BaseAdapter)activity.getListAdapter();
                if (a != null) {
                    a.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev130378.app295280.broadcast.POSITION_CHANGED".equals(action)) {
                // Both branches set the time text. Only the first moves the seek bar, because
                // onStop nulls seekBar and only resetSeekBar looks it up again.
                if (activity.seekBar != null) {
                    int pos = intent.getIntExtra("com.mivorio.dev130378.app295280.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(pos);
                    activity.setCurrentTimeText(TimeFormatter.format(pos));
                } else {
                    int pos = intent.getIntExtra("com.mivorio.dev130378.app295280.extra.SEEK_POSITION", 0);
                    activity.setCurrentTimeText(TimeFormatter.format(pos));
                }
            } else if ("com.mivorio.dev130378.app295280.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlaying = intent.getStringExtra("com.mivorio.dev130378.app295280.extra.NOW_PLAYING_TEXT");
                // Missing or empty text shows the no-track string. Non-empty text becomes "" when
                // the service is stopped and the title is not already the no-track string, as in
                // the Stopped case.
                if (nowPlaying == null || nowPlaying.length() == 0) {
                    nowPlaying = activity.getString(R.string.no_track);
                } else if (activity.audioService != null && activity.audioService.getPlayerState() == PlayerState.Stopped) {
                    if (activity.statusText != null && !(activity.statusText.equals(activity.getString(R.string.no_track)))) {
                        nowPlaying = "";
                    }
                }
                activity.setTrackTitle(nowPlaying);
            } else if (!"com.mivorio.dev130378.app295280.broadcast.TRACK_CHANGED".equals(action)
                    && "com.mivorio.dev130378.app295280.broadcast.ERROR".equals(action)) {
                // Only the ERROR action reaches this branch, and TRACK_CHANGED matches no branch.
                // A null message leaves the current title unchanged.
                String msg = intent.getStringExtra("com.mivorio.dev130378.app295280.extra.ERROR_MESSAGE");
                if (null != msg) {
                    activity.setTrackTitle(msg);
                }
            }
        }
    }
}

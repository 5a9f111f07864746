/*
 * Turns broadcasts from the audio service into updates of the activity's title, time, seek bar,
 * play and pause buttons and list rows. It acts only while the service holds a playlist matching
 * the activity's own, so broadcasts about another playlist are dropped. STATE_CHANGED switches the
 * controls by player state and then redraws the list. POSITION_CHANGED moves the seek bar and time
 * label. NOW_PLAYING_TEXT_CHANGED and ERROR rewrite the title text through setTrackTitle, which
 * also updates the activity's statusText.
 */
package com.mivorio.dev130378.app295280;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio40971$AudioServiceReceiver extends BroadcastReceiver {

    final Radio40971 activity;
    
    public Radio40971$AudioServiceReceiver(Radio40971 activity) {
        this.activity = activity;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Gate on the service's playlist: if the user is viewing this list while the service plays
        // another, every broadcast here is ignored.
        if (activity.isServicePlayingPlaylist()) {
            String extra;
            if ("com.mivorio.dev130378.app295280.broadcast.STATE_CHANGED".equals(action)) {
                extra = intent.getStringExtra("com.mivorio.dev130378.app295280.extra.STATE");
                intent.getIntExtra("com.mivorio.dev130378.app295280.extra.PLAYER_TYPE", 0);
                // valueOf throws IllegalArgumentException for a name that is not a PlayerState
                // constant and NullPointerException when the STATE extra is missing.
                PlayerState state = PlayerState.valueOf(extra);
                switch (state) {
                // A new track is starting, so the title comes from the service and the time and
                // seek bar go back to zero before any position broadcast arrives.
                case Preparing:
                    if (activity.audioService != null) {
                        activity.setTrackTitle(activity.audioService.getNowPlayingText());
                    }
                    activity.updatePlayPauseButtons(true);
                    activity.stopTimeBlink();
                    if (activity.seekBar != null) {
                        activity.seekBar.setProgress(0);
                    }
                    activity.setCurrentTime("0:00");
                    break;

                case Playing:
                    activity.refreshNowPlaying();
                    activity.updatePlayPauseButtons(true);
                    activity.stopTimeBlink();
                    break;

                // Paused shows the play button and makes the time label blink until Playing,
                // Preparing or Stopped calls stopTimeBlink.
                case Paused:
                    activity.updatePlayPauseButtons(false);
                    activity.startTimeBlink();
                    break;

                case Stopped:
                    activity.resetSeekBar();
                    activity.updatePlayPauseButtons(false);
                    activity.stopTimeBlink();
                    // The title is blanked only when it is not already the "no track" text, so
                    // that placeholder stays visible after a stop.
                    if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        activity.setTrackTitle("");
                    }
                    break;

                default:
                    break;
                }
                // The list is redrawn after every state change so rows that depend on the playback
                // state show it.
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev130378.app295280.broadcast.POSITION_CHANGED".equals(action)) {
                if (activity.seekBar != null) {
                    // A missing SEEK_POSITION extra reads as 0, so the label shows the formatted
                    // zero position.
                    int position = intent.getIntExtra("com.mivorio.dev130378.app295280.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(position);
                    activity.setCurrentTime(TimeFormatter.format(position));
                } else {
                    int position = intent.getIntExtra("com.mivorio.dev130378.app295280.extra.SEEK_POSITION", 0);
                    activity.setCurrentTime(TimeFormatter.format(position));
                }
            
            } else if ("com.mivorio.dev130378.app295280.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                extra = intent.getStringExtra("com.mivorio.dev130378.app295280.extra.NOW_PLAYING_TEXT");
                // Empty or missing text falls back to the "no track" string. A non-empty text
                // while the service is stopped is replaced by "" unless the title already shows
                // "no track".
                if (extra == null || extra.length() == 0) {
                    extra = activity.getString(R.string.no_track);
                } else {
                    if (activity.audioService != null && activity.audioService.getPlayerState() == PlayerState.Stopped) {
                        if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            extra = "";
                        }
                    }
                }                       
                activity.setTrackTitle(extra);
            } else if ("com.mivorio.dev130378.app295280.broadcast.TRACK_CHANGED".equals(action)) {
            
            } else if ("com.mivorio.dev130378.app295280.broadcast.ERROR".equals(action)) {
                extra = intent.getStringExtra("com.mivorio.dev130378.app295280.extra.ERROR_MESSAGE");
                // A broadcast without a message leaves the current title in place.
                if (extra != null) {
                    activity.setTrackTitle(extra);
                }
            }
        }
    }
}

/*
 * Updates the activity's play buttons, seek bar, time text, blink indicator and track title from
 * the audio service's broadcasts. The activity registers it in onStart and unregisters it in
 * onStop, and it reads and writes the activity's package-private fields directly. Every broadcast
 * is ignored unless the service is playing the activity's own playlist. STATE_CHANGED switches on
 * the parsed PlayerState and then redraws the list, POSITION_CHANGED moves the seek bar and time
 * text, and NOW_PLAYING_TEXT_CHANGED and ERROR replace the track title.
 */
package com.mivorio.dev130378.app295280;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio70146$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * Activity whose views and service reference this receiver updates; supplied by the
     * constructor when onStart registers the receiver.
     */
    final Radio70146 activity;
    
    public Radio70146$AudioServiceReceiver(Radio70146 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Guard for all actions: broadcasts about a playlist that this screen does not show must
        // not change its controls or title.
        if (activity.isPlayingThisPlaylist()) {
            if ("com.mivorio.dev130378.app295280.broadcast.STATE_CHANGED".equals(action)) {
                String stateText = intent.getStringExtra("com.mivorio.dev130378.app295280.extra.STATE");
                intent.getIntExtra("com.mivorio.dev130378.app295280.extra.PLAYER_TYPE", 0);
    
                PlayerState state;
                // A missing or unknown state name becomes null, and the method then returns before
                // touching any view or the list adapter.
                try {
                    state = stateText != null ? PlayerState.valueOf(stateText) : null;
                } catch (IllegalArgumentException e) {
                    state = null;
                }
                if (state == null) {
                    return;
                }
                switch (state) {
                    case Playing:
                        // refreshNowPlaying reloads the time and restarts the one-second time
                        // ticker, so playback resumes with a live clock.
                        activity.refreshNowPlaying();
    
                        activity.updatePlayButtons(true);
                        if (activity.progressIndicator != null && activity.timeCurrentView != null) {
                            // Stops the paused-state blinking and makes the time text visible
                            // again, so a track that resumes mid-blink is not left hidden.
                            activity.progressIndicator.stop();
                            activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        break;
                    case Preparing:
                        if (activity.audioService != null) {
                            // While preparing, the title comes straight from the service's
                            // now-playing text, and the seek bar and time are reset to zero for
                            // the new track.
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }

                        activity.updatePlayButtons(true);
                        if (activity.progressIndicator != null && activity.timeCurrentView != null) {
                            activity.progressIndicator.stop();
                            activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setTimeText("0:00");
                        break;
                    case Paused:
                        activity.updatePlayButtons(false);
                        if (activity.progressIndicator != null) {
                            // Paused starts the blink runnable through progressIndicator, which
                            // the Playing, Preparing and Stopped cases stop again.
                            activity.progressIndicator.start();
                        }
                        break;
                    case Stopped:
                        if (activity.seekBar == null) {
                            // The seek bar is looked up again here because the activity's onStop
                            // sets the field to null.
                            activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
                        }
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setTimeText("0:00");

                        activity.updatePlayButtons(false);
                        if (activity.progressIndicator != null && activity.timeCurrentView != null) {
                            activity.progressIndicator.stop();
                            activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }

                        // Clears the title unless it already shows the no_track text, so a stopped
                        // player leaves either a blank title or the no_track message.
                        if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                    default:
                }

                // Runs after every recognised state so that list rows reflecting the current track
                // redraw; the cast requires the list adapter to be a BaseAdapter.
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev130378.app295280.broadcast.POSITION_CHANGED".equals(action)) {
                if (activity.seekBar != null) {
                    // The same position value feeds both the seek bar progress and the formatted
                    // time text; without a seek bar only the text is updated.
                    int position = intent.getIntExtra("com.mivorio.dev130378.app295280.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(position);
                    activity.setTimeText(TimeFormatter.format(position));
                } else {
                    int position = intent.getIntExtra("com.mivorio.dev130378.app295280.extra.SEEK_POSITION", 0);
                    activity.setTimeText(TimeFormatter.format(position));
                }
            } else if ("com.mivorio.dev130378.app295280.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("com.mivorio.dev130378.app295280.extra.NOW_PLAYING_TEXT");
                // Null or empty text is replaced by the no_track string. Non-empty text is blanked
                // when the service is stopped and the title currently shows something other than
                // no_track.
                if (text != null && text.length() != 0) {
                    if (activity.audioService != null && activity.audioService.getPlayerState() == PlayerState.Stopped) {
                        // Clear non-playing status from other source
                        if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            text = "";
                        }
                    }
                } else {
                    text = activity.getString(R.string.no_track);
                }
                activity.setTrackTitle(text);
            } else if ("com.mivorio.dev130378.app295280.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev130378.app295280.broadcast.ERROR".equals(action)) {
                // The service's error message replaces the track title; a broadcast without the
                // message extra leaves the title unchanged.
                String errorMessage = intent.getStringExtra("com.mivorio.dev130378.app295280.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    activity.setTrackTitle(errorMessage);
                }
            }
        }
    }
}

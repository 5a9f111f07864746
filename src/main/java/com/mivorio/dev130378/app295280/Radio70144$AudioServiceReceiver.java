/*
 * Turns the playback service's broadcasts into updates on the radio list activity. It acts only
 * while isPlayingPlaylist says the activity's playlist is the one the service plays. STATE_CHANGED
 * maps the state name to a PlayerState and sets the play/pause buttons, progress blinker, seek bar
 * and time text. POSITION_CHANGED moves the seek bar and time text, and NOW_PLAYING_TEXT_CHANGED
 * and ERROR replace the track title. The receiver reads and writes the activity's package-private
 * fields directly, so it depends on those views and services being null-checked as it does here.
 */
package com.mivorio.dev130378.app295280;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio70144$AudioServiceReceiver extends BroadcastReceiver {
    final Radio70144 activity;

    public Radio70144$AudioServiceReceiver(Radio70144 activity) {
        super();

        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Broadcasts for another screen's playlist are dropped whole, so the shown controls never
        // mirror a list that is not on screen.
        if (this.activity.isPlayingPlaylist()) {
            if ("com.mivorio.dev130378.app295280.broadcast.STATE_CHANGED".equals(action)) {
                String stateStr = intent
                        .getStringExtra("com.mivorio.dev130378.app295280.extra.STATE");
                intent.getIntExtra("com.mivorio.dev130378.app295280.extra.PLAYER_TYPE", 0);
                // Enum.valueOf throws NullPointerException when the STATE extra is missing and
                // IllegalArgumentException for a name that is not a PlayerState constant.
                PlayerState audioState = PlayerState
                        .valueOf(stateStr);

                switch (audioState) {
                    // A new track is starting, so the title comes straight from the service, the
                    // pause button is shown, any blinking stops, and the bar and clock restart at
                    // zero.
                    case Preparing:
                        if (this.activity.audioService != null) {
                            this.activity
                                    .setTrackTitle(this.activity.audioService.getNowPlayingText());
                        }
                        // Stopping the blinker may leave the time view hidden mid-blink, so it is
                        // made visible again right after.
                        this.activity.updatePlayPauseButtons(true);
                        if (this.activity.progressUpdater != null
                                && this.activity.timeCurrentView != null) {
                            this.activity.progressUpdater.stop();
                            this.activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        if (this.activity.seekBar != null) {
                            this.activity.seekBar.setProgress(0);
                        }
                        this.activity.setTimeText("0:00");
                        break;
                    case Playing:
                        // refreshPlaybackState redraws the time and schedules the one-second time
                        // updater while playing.
                        this.activity.refreshPlaybackState();
                        this.activity.updatePlayPauseButtons(true);
                        if (this.activity.progressUpdater != null
                                && this.activity.timeCurrentView != null) {
                            this.activity.progressUpdater.stop();

                            this.activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        break;
                    // While paused the progress helper runs, so the time display blinks until
                    // playback resumes or stops.
                    case Paused:
                        this.activity.updatePlayPauseButtons(false);
                        if (this.activity.progressUpdater != null) {
                            this.activity.progressUpdater.start();
                        }
                        break;
                    case Stopped:
                        // onStop clears the cached seek bar, so the Stopped state looks it up
                        // again before resetting it to zero.
                        if (this.activity.seekBar == null) {
                            this.activity.seekBar = (SeekBar) this.activity
                                    .findViewById(R.id.seekbar);
                        }
                        if (this.activity.seekBar != null) {
                            this.activity.seekBar.setProgress(0);
                        }
                        this.activity.setTimeText("0:00");
                        this.activity.updatePlayPauseButtons(false);
                        if (this.activity.progressUpdater != null
                                && this.activity.timeCurrentView != null) {
                            this.activity.progressUpdater.stop();

                            this.activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        // The title is cleared unless it already shows the no_track text, so a
                        // stopped player leaves either a blank title or that placeholder.
                        if (this.activity.statusText != null
                                && !this.activity.statusText.equals(this.activity
                                .getString(R.string.no_track))) {
                            this.activity.setTrackTitle("");
                        }
                        break;
                    default:
                        break;
                }

                // Rows are redrawn after every state change so the row marking the current track
                // follows the new state.
                BaseAdapter ba = (BaseAdapter) this.activity.getListAdapter();
                if (ba != null) {
                    ba.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev130378.app295280.broadcast.POSITION_CHANGED".equals(action)) {
                // The same SEEK_POSITION value feeds both the seek bar progress and TimeFormatter,
                // so the bar's range must use the unit the formatter expects; a missing extra
                // reads as 0.
                if (this.activity.seekBar != null) {
                    int position = intent.getIntExtra(
                            "com.mivorio.dev130378.app295280.extra.SEEK_POSITION", 0);

                    this.activity.seekBar.setProgress(position);
                    this.activity.setTimeText(TimeFormatter
                            .format(position));
                } else {
                    int position = intent.getIntExtra(
                            "com.mivorio.dev130378.app295280.extra.SEEK_POSITION", 0);

                    this.activity.setTimeText(TimeFormatter
                            .format(position));
                }
            } else if ("com.mivorio.dev130378.app295280.broadcast.NOW_PLAYING_TEXT_CHANGED"
                    .equals(action)) {
                String newLabel = intent
                        .getStringExtra("com.mivorio.dev130378.app295280.extra.NOW_PLAYING_TEXT");

                // A null or empty label becomes the no_track text. A non-empty label that arrives
                // while the service is stopped is blanked, unless the title currently shows
                // no_track; for example, a station name sent after Stop clears a title that still
                // reads "Song A".
                if (newLabel == null || newLabel.length() == 0) {
                    newLabel = this.activity.getString(R.string.no_track);
                } else {
                    if (this.activity.audioService != null) {
                        PlayerState currentState = this.activity.audioService
                                .getPlayerState();

                        if (currentState == PlayerState.Stopped) {
                            if (this.activity.statusText != null
                                    && !this.activity.statusText
                                    .equals(this.activity
                                            .getString(R.string.no_track))) {
                                newLabel = "";
                            }
                        }
                    }
                }
                this.activity.setTrackTitle(newLabel);
            } else if ("com.mivorio.dev130378.app295280.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev130378.app295280.broadcast.ERROR".equals(action)) {
                String errorText = intent
                        .getStringExtra("com.mivorio.dev130378.app295280.extra.ERROR_MESSAGE");

                // A null message leaves the title unchanged; any other error text replaces it.
                if ((errorText != null)) {
                    this.activity.setTrackTitle(errorText);
                }
            }
        }
    }
}

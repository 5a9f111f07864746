/*
 * Receives the audio service's broadcasts and mirrors them into the activity's player controls.
 * State changes drive the play and pause buttons, the seek bar, the elapsed-time text and its
 * blinking; position broadcasts move the seek bar and time; text and error broadcasts set the
 * track title. Nothing is applied unless the activity's playlist is the one the bound service
 * holds, so broadcasts about another playlist leave this screen untouched. It reads and writes the
 * activity's package-visible fields directly and depends on the activity registering it in onStart
 * and unregistering it in onStop.
 */
package com.mivorio.dev130378.app295280;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio70145$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * The activity whose views and service reference are updated; set once by the constructor.
     */
    final Radio70145 radio;

    public Radio70145$AudioServiceReceiver(Radio70145 radio) {
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        // isPlayingPlaylist is false while the service is unbound or holds a different playlist,
        // so every action is dropped in that case.
        if (radio.isPlayingPlaylist()) {
            if (Radio70145.ACTION_AUDIO_STATE_CHANGED.equals(action)) {
                final String stateChange =
                        intent.getStringExtra(Radio70145.AUDIO_EXTRA_STATE);
                final int playerType =
                        intent.getIntExtra(Radio70145.AUDIO_EXTRA_PLAYER_TYPE, 0);
                // The state name must match a PlayerState constant exactly; a missing or unknown
                // extra makes valueOf throw out of onReceive.
                final PlayerState state =
                        PlayerState.valueOf(stateChange);
                switch(state) {
                    case Stopped: {
                        // Looked up again here because the activity's onStop clears the cached
                        // seek bar field.
                        if (radio.seekBar == null) {
                            radio.seekBar = (SeekBar)radio.findViewById(R.id.seekbar);
                        }
                        if (radio.seekBar != null) {
                            radio.seekBar.setProgress(0);
                        }
                        // Same reset as the activity's resetProgress: progress 0 and time text
                        // "0:00".
                        radio.setTimeText("0:00");
                        radio.updatePlayButtons(false);
                        // Stops the blink and forces the time visible, so the text ends up shown
                        // whatever point the blink stopped at.
                        if (radio.progressUpdater != null &&
                                radio.timeCurrentView != null) {
                            radio.progressUpdater.stop();
                            radio.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        // Blanks the title unless it already shows the no-track text, so a stopped
                        // player does not keep the last track's name on screen.
                        if (radio.statusText != null &&
                                !radio.statusText.equals(radio.getString(R.string.no_track))) {
                            radio.setTrackTitle("");
                        }
                        break;
                    }
                    case Paused: {
                        radio.updatePlayButtons(false);
                        if (radio.progressUpdater != null) {
                            // Paused is the one state that starts the blink; the Stopped, Playing
                            // and Preparing branches stop it again.
                            radio.progressUpdater.start();
                        }
                        break;
                    }
                    case Playing: {
                        // Refreshes time and buttons from the service; while playing this also
                        // schedules the activity's timeUpdater one second ahead.
                        radio.updatePlaybackUi();
                        radio.updatePlayButtons(true);
                        if (radio.progressUpdater != null &&
                                radio.timeCurrentView != null) {
                            radio.progressUpdater.stop();
                            radio.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        break;
                    }
                    case Preparing: {
                        if (radio.audioService != null) {
                            // Preparing shows the upcoming track's text and the pause button
                            // before playback begins, and rewinds the progress display to zero.
                            radio.setTrackTitle(radio.audioService.getNowPlayingText());
                        }
                        radio.updatePlayButtons(true);
                        if (radio.progressUpdater != null &&
                                radio.timeCurrentView != null) {
                            radio.progressUpdater.stop();
                            radio.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        if (radio.seekBar != null) {
                            radio.seekBar.setProgress(0);
                        }
                        radio.setTimeText("0:00");
                        break;
                    }
                    default:
                        break;
                }
                // Every state change redraws the list so rows are rebuilt against the new player
                // state.
                final BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else if (Radio70145.ACTION_POSITION_CHANGED.equals(action)) {
                // Without a cached seek bar only the time text moves; unlike the Stopped case this
                // branch does not look the bar up.
                if (radio.seekBar != null) {
                    // A missing position extra reads as 0, which displays the same as a reset.
                    final int pos = intent.getIntExtra(Radio70145.AUDIO_EXTRA_SEEK_POSITION, 0);
                    radio.seekBar.setProgress(pos);
                    radio.setTimeText(TimeFormatter.format(pos));
                }
                else {
                    final int pos = intent.getIntExtra(Radio70145.AUDIO_EXTRA_SEEK_POSITION, 0);
                    radio.setTimeText(TimeFormatter.format(pos));
                }
            }
            else if (Radio70145.ACTION_NOW_PLAYING_TEXT_CHANGED.equals(action)) {
                String msg = intent.getStringExtra(Radio70145.AUDIO_EXTRA_NOW_PLAYING_TEXT);
                // A null or empty text falls back to the no-track string.
                if (msg == null || msg.length() == 0) {
                    msg = radio.getString(R.string.no_track);
                }
                else if (radio.audioService != null &&
                        radio.audioService.getPlayerState() == PlayerState.Stopped &&
                        radio.statusText != null &&
                        !radio.statusText.equals(radio.getString(R.string.no_track))) {
                    msg = "";
                }
                radio.setTrackTitle(msg);
            }
            else if (Radio70145.ACTION_TRACK_CHANGED.equals(action)) {

            }
            else if (Radio70145.ACTION_ERROR.equals(action)) {
                final String msg = intent.getStringExtra(Radio70145.AUDIO_EXTRA_ERROR_MESSAGE);
                // A null error message leaves the current title in place.
                if (msg != null) {
                    radio.setTrackTitle(msg);
                }
            }
        }
    }
}

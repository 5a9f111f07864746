/*
 * Updates the radio screen from the audio service's broadcasts: playback state, position,
 * now-playing text and error messages. Every action is ignored unless the service is playing this
 * screen's own playlist, so playback started elsewhere leaves this UI alone. State changes set the
 * play/pause buttons, the seek bar, the time text and the progress helper, and then redraw the
 * track list. Position changes move the seek bar and the time text. Text changes set the title
 * line, with the shared no_track string as the empty placeholder. The receiver reads and writes
 * the activity's package-visible fields directly, so it depends on how the activity looks those
 * views up lazily.
 */
package com.mivorio.dev130378.app295280;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio52828$AudioServiceReceiver extends BroadcastReceiver {
		final Radio52828 activity;

        public Radio52828$AudioServiceReceiver(final Radio52828 activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(final Context context, final Intent intent) {
			String action = intent.getAction();
            // This guard applies to all five actions, so a position or error broadcast about some
            // other playlist never reaches the title or the seek bar.
            if (activity.isPlayingFromPlaylist()) {
                if ("com.mivorio.dev130378.app295280.broadcast.STATE_CHANGED".equals(action)) {
                    String state = intent.getStringExtra("com.mivorio.dev130378.app295280.extra.STATE");
                    int playerType = intent.getIntExtra("com.mivorio.dev130378.app295280.extra.PLAYER_TYPE", 0);
                    // Enum.valueOf throws when the STATE extra is missing or is not the name of a
                    // PlayerState constant, so the service must send one of those names exactly.
                    PlayerState trackState = PlayerState.valueOf(state);
					switch (trackState) {
                        // A new track is starting, so the title is taken from the service, pause
                        // is shown, the seek bar and the time are reset to the start, and the
                        // helper that the Paused case starts is stopped, with the time view set
                        // visible again.
                        case Preparing:

							if (activity.audioService != null) {
								activity.setTrackTitle(activity.audioService.getNowPlayingText());
                            }

                        	activity.updatePlayPauseButtons(true);

						    if (activity.progressHelper != null && activity.timeCurrentView != null) {
								activity.progressHelper.stop();
                                activity.timeCurrentView.setVisibility(View.VISIBLE);
                            }

							if (activity.seekBar != null) {
								activity.seekBar.setProgress(0);
                            }

                            activity.setTimeText("0:00");
                            break;
                        // refreshNowPlaying re-reads the position from the service and, while
                        // playing, schedules positionUpdater, so the time keeps moving without
                        // further broadcasts.
                        case Playing:
                            activity.refreshNowPlaying();

                        	activity.updatePlayPauseButtons(true);

						    if (activity.progressHelper != null && activity.timeCurrentView != null) {
								activity.progressHelper.stop();
                                activity.timeCurrentView.setVisibility(View.VISIBLE);
                            }
                            break;
                        // Only the Paused case starts the progress helper; Preparing, Playing and
                        // Stopped each stop it, so it runs only while playback is paused.
                        case Paused:
							activity.updatePlayPauseButtons(false);

							if (activity.progressHelper != null) {
	                            activity.progressHelper.start();
                            }
                            break;
                        case Stopped:

							// onStop sets seekBar to null, so after a restart the view is looked
							// up again here before it is reset to zero.
							if (activity.seekBar == null) {
                            	activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
                            }
							if (activity.seekBar != null) {
								activity.seekBar.setProgress(0);
                            }
                            activity.setTimeText("0:00");

							activity.updatePlayPauseButtons(false);

						    if (activity.progressHelper != null && activity.timeCurrentView != null) {
								activity.progressHelper.stop();
                                activity.timeCurrentView.setVisibility(View.VISIBLE);
                            }

						    // The title is cleared only when it shows real text. Example: if
						    // statusText is "Song A", the title becomes ""; if it already holds
						    // the no_track string, that placeholder stays.
						    if (activity.statusText != null
                                    && !activity.statusText.equals(activity.getString(R.string.no_track))) {
								activity.setTrackTitle("");
                            }
                            break;
                        default:
							// Do nothing
                            break;
                    }

					// Rows can show per-track state, so the list is redrawn after every state
					// change, including states that fall to the default branch.
					BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                    if (adapter != null) {
						adapter.notifyDataSetChanged();
                    }
                } else if ("com.mivorio.dev130378.app295280.broadcast.POSITION_CHANGED".equals(action)) {
					// The time text is updated in both branches, so the position is still shown
					// when the seek bar view is missing.
					if (activity.seekBar != null) {
						int seekPos = intent.getIntExtra("com.mivorio.dev130378.app295280.extra.SEEK_POSITION", 0);
                        activity.seekBar.setProgress(seekPos);
                        activity.setTimeText(TimeFormatter.format(seekPos));
                    } else {
						int seekPos = intent.getIntExtra("com.mivorio.dev130378.app295280.extra.SEEK_POSITION", 0);
                        activity.setTimeText(TimeFormatter.format(seekPos));
                    }
                } else if ("com.mivorio.dev130378.app295280.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
					String title = intent.getStringExtra("com.mivorio.dev130378.app295280.extra.NOW_PLAYING_TEXT");
                    // A null or empty text shows the no_track placeholder. A real text that
                    // arrives while the service is Stopped becomes "" unless the title already
                    // shows no_track, the same rule the Stopped state uses.
                    if (title == null || title.length() == 0) {
                        title = activity.getString(R.string.no_track);
                    } else if (activity.audioService != null) {
                        if (activity.audioService.getPlayerState() == PlayerState.Stopped) {
                        	if (activity.statusText != null
                                    && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                                title = "";
                            }
                        }
                    }
                    activity.setTrackTitle(title);
                } else if ("com.mivorio.dev130378.app295280.broadcast.TRACK_CHANGED".equals(action)) {

                } else if ("com.mivorio.dev130378.app295280.broadcast.ERROR".equals(action)) {
					// The error text replaces the title line; a broadcast without the message
					// extra changes nothing.
					String error = intent.getStringExtra("com.mivorio.dev130378.app295280.extra.ERROR_MESSAGE");
                    if (error != null) {
						activity.setTrackTitle(error);
                    }
                }
            }
		}
    }

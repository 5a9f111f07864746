/*
 * Turns the audio service's broadcasts into updates of the activity's player controls, reading and
 * writing the activity's fields (seekBar, statusText, progressHelper, timeCurrentView) directly.
 * Every broadcast is ignored unless the service's playlist matches the activity's. State changes
 * reset or keep the seek bar and time text, swap the play and pause buttons and redraw the list.
 * Position, now-playing text and error broadcasts update only the time or title text.
 */
package com.mivorio.dev130378.app295280;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio70143$AudioServiceReceiver extends BroadcastReceiver {
	final Radio70143 activity;

	public Radio70143$AudioServiceReceiver(final Radio70143 activity) {
		super();

		this.activity = activity;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();
		// isPlayingThisPlaylist also returns false while the service is unbound or the activity
		// has no playlist, so broadcasts arriving then are dropped.
		if (!activity.isPlayingThisPlaylist()) {
			return;
		}
		if ("com.mivorio.dev130378.app295280.broadcast.STATE_CHANGED".equals(action)) {
			final String state = intent.getStringExtra("com.mivorio.dev130378.app295280.extra.STATE");
			intent.getIntExtra("com.mivorio.dev130378.app295280.extra.PLAYER_TYPE", 0);
			// Enum.valueOf throws IllegalArgumentException for an unknown state name and
			// NullPointerException when the STATE extra is missing.
			final PlayerState playerState = PlayerState.valueOf(state);
			switch (playerState) {
			case Stopped:
				// onStop nulls the seek bar, so it is looked up again here; the other branches
				// skip it while it is null.
				if (activity.seekBar == null) {
					activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
				}
				if (activity.seekBar != null) {
					activity.seekBar.setProgress(0);
				}
				activity.setTimeText("0:00");
				activity.updatePlayPauseButtons(false);
				// Stopping the progress helper and forcing the time text visible undoes what the
				// Paused branch starts.
				if (activity.progressHelper != null && activity.timeCurrentView != null) {
					activity.progressHelper.stop();
					activity.timeCurrentView.setVisibility(View.VISIBLE);
				}
				// Only clear the view if it holds a status message.
				if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
					activity.setTrackTitle("");
				}
				break;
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
			case Playing:
				Radio70143.usesLocalFiles();
				Radio70143.isStreaming();
				// updateNowPlaying refreshes time and buttons and schedules the one-second
				// progress updater; the call after it then forces the pause button even if the
				// service does not yet report isPlaying.
				activity.updateNowPlaying();
				activity.updatePlayPauseButtons(true);
				if (activity.progressHelper != null && activity.timeCurrentView != null) {
					activity.progressHelper.stop();
					activity.timeCurrentView.setVisibility(View.VISIBLE);
				}
				break;
			case Paused:
				activity.updatePlayPauseButtons(false);
				if (activity.progressHelper != null) {
					// Paused starts the progress helper; every other handled state stops it.
					activity.progressHelper.start();
				}
				break;
			default:
				break;
			}
			// The list is redrawn after every state change, including the default case, so rows
			// reflect the new state.
			final BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		} else if ("com.mivorio.dev130378.app295280.broadcast.POSITION_CHANGED".equals(action)) {
			// Without a seek bar only the time text moves. A missing position extra reads as 0.
			if (activity.seekBar != null) {
				final int seekPosition = intent.getIntExtra("com.mivorio.dev130378.app295280.extra.SEEK_POSITION", 0);
				activity.seekBar.setProgress(seekPosition);
				final String timeString = TimeFormatter.format(seekPosition);
				activity.setTimeText(timeString);
			} else {
				Radio70143.isStreaming();
				final int seekPosition = intent.getIntExtra("com.mivorio.dev130378.app295280.extra.SEEK_POSITION", 0);
				final String timeString = TimeFormatter.format(seekPosition);
				activity.setTimeText(timeString);
			}
		} else if ("com.mivorio.dev130378.app295280.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
			Radio70143.showsNowPlayingText();
			final String trackTitle = intent.getStringExtra("com.mivorio.dev130378.app295280.extra.NOW_PLAYING_TEXT");
			String toSet = "";
			// An empty or missing text shows the no_track string. A real text is blanked instead
			// when the player is Stopped and the title currently shows something other than
			// no_track.
			if (trackTitle != null && trackTitle.length() != 0) {
				toSet = trackTitle;
				if (activity.audioService != null && activity.audioService.getPlayerState() == PlayerState.Stopped) {
					if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						toSet = "";
					}
				}
			} else {
				toSet = activity.getString(R.string.no_track);
			}
			activity.setTrackTitle(toSet);
		} else if ("com.mivorio.dev130378.app295280.broadcast.TRACK_CHANGED".equals(action)) {
			// Nothing to do when the track changes.
		} else if ("com.mivorio.dev130378.app295280.broadcast.ERROR".equals(action)) {
			// A missing message leaves the current title in place.
			final String msg = intent.getStringExtra("com.mivorio.dev130378.app295280.extra.ERROR_MESSAGE");
			if (msg != null) {
				activity.setTrackTitle(msg);
			}
		}
	}
}

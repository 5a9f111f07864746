/*
 * Turns audio service broadcasts into screen updates on the radio activity, but only while
 * isPlaying reports that the service holds this activity's playlist. A state change updates the
 * play and pause buttons, the title, the seek bar and the blinking time display, then redraws the
 * list. Position, now-playing text and error broadcasts each replace a single piece of text. Every
 * change goes through the activity's package-private fields and helpers, so those fields must stay
 * reachable from this package.
 */
package com.mivorio.dev130378.app295280;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio70151$AudioServiceReceiver extends BroadcastReceiver {

	final Radio70151 activity;

	public Radio70151$AudioServiceReceiver(Radio70151 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Broadcasts are ignored while the service works on a different playlist, so another
		// screen's playback cannot overwrite this title or time.
		if (activity.isPlaying()) {
			if ("com.mivorio.dev130378.app295280.broadcast.STATE_CHANGED".equals(action)) {
				String state = intent
						.getStringExtra("com.mivorio.dev130378.app295280.extra.STATE");
				intent.getIntExtra("com.mivorio.dev130378.app295280.extra.PLAYER_TYPE", 0);
				// PlayerState.valueOf throws IllegalArgumentException for an unknown name and
				// NullPointerException when the STATE extra is missing, so the sender must always
				// include a valid PlayerState name.
				switch (PlayerState.valueOf(state)) {
				// A new track is starting. The title is taken from the service, the pause button
				// is shown, any blinking stops, and the seek bar and clock go back to 0:00.
				case Preparing:
					if (activity.audioService != null) {
						activity.setTitleText(activity.audioService.getNowPlayingText());
					}
					activity.updatePlayButtons(true);
					Radio70151.stopTimeBlinking(activity);
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setTimeText("0:00");
					break;
				case Stopped:
					{
						// resetProgress looks the seek bar up again if onStop released it, so the
						// reset still works after a restart.
						Radio70151.resetProgress(activity);
						activity.updatePlayButtons(false);
						Radio70151.stopTimeBlinking(activity);
						// The title is cleared unless it already shows the no-track message, which
						// is left on screen.
						if (activity.statusText != null) {
							if (!activity.statusText.equals(activity.getString(R.string.no_track))) {
								activity.setTitleText("");
							}
						}
					}
					break;
				case Playing:
					// refreshPlaybackUi rereads title and position from the service and posts the
					// one-second position updater.
					activity.refreshPlaybackUi();
					activity.updatePlayButtons(true);
					Radio70151.stopTimeBlinking(activity);
					break;
				case Paused:
					activity.updatePlayButtons(false);
					// While paused, the time text blinks through progressTimer until Preparing,
					// Stopped or Playing stops it.
					Radio70151.startTimeBlinking(activity);
					break;
				default:
					break;
				}
				// After every state change the list is redrawn, so per-row markers follow the new
				// state.
				BaseAdapter adapter = (BaseAdapter) activity
						.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev130378.app295280.broadcast.POSITION_CHANGED".equals(action)) {
				// The raw position is both the seek bar's progress and the input to TimeFormatter.
				// Without a seek bar, only the time text changes.
				if (activity.seekBar != null) {
					int position = intent.getIntExtra(
							"com.mivorio.dev130378.app295280.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
					activity.setTimeText(TimeFormatter.format(position));
				} else {
					int position = intent.getIntExtra(
							"com.mivorio.dev130378.app295280.extra.SEEK_POSITION", 0);
					activity.setTimeText(TimeFormatter.format(position));
				}
			} else if ("com.mivorio.dev130378.app295280.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String title = intent
				.getStringExtra("com.mivorio.dev130378.app295280.extra.NOW_PLAYING_TEXT");
				// Empty or missing text falls back to the no-track string. Non-empty text that
				// arrives while the service is stopped is blanked when the current status shows
				// something other than no-track, which matches the Stopped case above.
				if (title == null || title.length() == 0) {
					title = activity.getString(R.string.no_track);
				} else if (activity.audioService != null && activity.audioService.getPlayerState() == PlayerState.Stopped) {
					if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						title = "";
					}
				}
				activity.setTitleText(title);
			} else if ("com.mivorio.dev130378.app295280.broadcast.TRACK_CHANGED".equals(action)) {
			} else if ("com.mivorio.dev130378.app295280.broadcast.ERROR".equals(action)) {
				String text = intent
				.getStringExtra("com.mivorio.dev130378.app295280.extra.ERROR_MESSAGE");
				// An error broadcast without a message leaves the title as it was.
				if (text != null) {
					activity.setTitleText(text);
				}
			}
		}
	}

}

/*
 * Mirrors audio service broadcasts onto the radio activity's controls. State changes switch the
 * play and pause buttons, the time blink and the title. Position updates move the seek bar and the
 * time text, and now-playing text and error messages go to the title. Every broadcast is ignored
 * unless the service holds the activity's own playlist, so another playlist's events never touch
 * this screen.
 */
package com.mivorio.dev130378.app295280;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio70147$AudioServiceReceiver extends BroadcastReceiver {
	
	final Radio70147 activity;

	public Radio70147$AudioServiceReceiver(Radio70147 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// isPlaylistPlaying is true whenever the service holds a playlist matching the activity's,
		// paused or stopped included, so this gate filters by playlist rather than by playback.
		boolean isPlaying = activity.isPlaylistPlaying();
		if (isPlaying) {
			if ("com.mivorio.dev130378.app295280.broadcast.STATE_CHANGED".equals(action)) {
				String strState = intent.getStringExtra("com.mivorio.dev130378.app295280.extra.STATE");
				intent.getIntExtra("com.mivorio.dev130378.app295280.extra.PLAYER_TYPE", 0);
				// The STATE extra must be the exact name of a PlayerState constant; valueOf throws
				// for any other string or for null.
				PlayerState state = PlayerState.valueOf(strState);
				switch (state) {
				case Paused:
					activity.updatePlayButtons(false);
					activity.startTimeBlink();
					break;
				case Stopped:
					activity.resetSeekBar();
					activity.updatePlayButtons(false);
					activity.stopTimeBlink();
					// On stop the title is cleared, unless it already shows the no_track text.
					if (activity.myNowPlaying != null && (!activity.myNowPlaying.equals(activity.getString(R.string.no_track)))) {
						activity.setTrackTitle("");
					}
					break;
				case Preparing:
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}
					activity.updatePlayButtons(true);
					activity.stopTimeBlink();
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setTimeText("0:00");
					break;
				case Playing:
					activity.refreshNowPlaying();
					activity.updatePlayButtons(true);
					activity.stopTimeBlink();
					break;
				default:
					break;
				}
				// The list is redrawn after any state change so its rows can reflect the new
				// state.
				BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev130378.app295280.broadcast.POSITION_CHANGED".equals(action)) {
				// The same SEEK_POSITION value, default 0, drives both the seek bar and the
				// formatted time; without a seek bar only the time text is updated.
				if (activity.seekBar != null) {
					int currentPosition = intent.getIntExtra("com.mivorio.dev130378.app295280.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(currentPosition);
					String value = TimeFormatter.format(currentPosition);
					activity.setTimeText(value);
				} else {
					int currentPosition = intent.getIntExtra("com.mivorio.dev130378.app295280.extra.SEEK_POSITION", 0);
					String value = TimeFormatter.format(currentPosition);
					activity.setTimeText(value);
				}
			} else if ("com.mivorio.dev130378.app295280.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String message = intent.getStringExtra("com.mivorio.dev130378.app295280.extra.NOW_PLAYING_TEXT");
				// Missing or empty text becomes no_track. Otherwise, while the service is stopped
				// and the title shows something other than no_track, the text is replaced by an
				// empty string.
				if (message == null || message.length() == 0) {
					message = activity.getString(R.string.no_track);
				} else {
					if (activity.audioService != null) {
						if (activity.audioService.getPlayerState() == PlayerState.Stopped) {
							if (activity.myNowPlaying != null && (!activity.myNowPlaying.equals(activity.getString(R.string.no_track)))) {
								message = "";
							}
						}
					}
				}
				activity.setTrackTitle(message);
			} else if ("com.mivorio.dev130378.app295280.broadcast.TRACK_CHANGED".equals(action)) {
			} else if ("com.mivorio.dev130378.app295280.broadcast.ERROR".equals(action)) {
				String error = intent.getStringExtra("com.mivorio.dev130378.app295280.extra.ERROR_MESSAGE");
				if (error != null) {
					activity.setTrackTitle(error);
				}
			}
		}
	}
}

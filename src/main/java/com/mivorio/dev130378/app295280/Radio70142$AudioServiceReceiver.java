/*
 * Receives playback broadcasts from the audio service and mirrors them into the owning Radio70142
 * activity's controls: play and pause buttons, seek bar, elapsed time text and track title. A
 * broadcast is dropped unless the activity's playlist matches the service's playlist, so playback
 * of another list never changes this screen. State changes are dispatched by PlayerState name.
 * Position changes drive the seek bar and time text. Now-playing text and error messages set the
 * title. After any state change, the list adapter is told to redraw so the rows follow the player.
 */
package com.mivorio.dev130378.app295280;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

      ////////////////////////////////////////////////////////////////////
      //------------------------------------------------------------------
      // Events:
      // - state changed
      // - now playing text changed
      // - position changed
      // - track changed
      // - error
      //------------------------------------------------------------------
      ////////////////////////////////////////////////////////////////////
public class Radio70142$AudioServiceReceiver extends BroadcastReceiver
{
	/**
	 * Activity whose views and fields every handler below reads and writes; fixed once by the
	 * constructor.
	 */
	final Radio70142 activity;
	
	public Radio70142$AudioServiceReceiver(Radio70142 owner)
	{
		activity = owner;
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// The playlist check below is also false while the activity's audioService is still null,
		// so broadcasts that arrive before the service connection completes are ignored as well.
		String action = intent.getAction();
		
		// Ignore broadcasts for other playlists.
		if (!activity.isPlayingThisPlaylist())
			return;
		
		if ("com.mivorio.dev130378.app295280.broadcast.STATE_CHANGED".equals(action))
		{
			String stateName = intent.getStringExtra("com.mivorio.dev130378.app295280.extra.STATE");
			int playerIndex = intent.getIntExtra("com.mivorio.dev130378.app295280.extra.PLAYER_TYPE", 0);
			// valueOf throws IllegalArgumentException for a name that is not a PlayerState
			// constant and NullPointerException when the STATE extra is missing, so every
			// STATE_CHANGED sender must include a valid state name.
			PlayerState state = PlayerState.valueOf(stateName);
			
			switch (state)
			{
				case Stopped:
					// The seek bar reference is dropped in the activity's onStop, so it is looked
					// up again here before being reset to 0.
					if (activity.seekBar == null)
						activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
					
					if (activity.seekBar != null)
						activity.seekBar.setProgress(0);
					
					activity.setTimeText("0:00");
					activity.updatePlayPauseButtons(false);
					
					// Paused starts progressMonitor. This state, Playing and Preparing stop it and
					// force the time text back to VISIBLE, so whatever the monitor did to that
					// view is undone; both references must exist before either call is made.
					if ((activity.progressMonitor != null)
						&& (activity.currentTimeText != null))
					{
						activity.progressMonitor.stop();
						activity.currentTimeText.setVisibility(View.VISIBLE);
					}
					
					// Blank the track title until we start playing again.
					if ((activity.statusText != null)
						&& !activity.statusText.equals(activity.getString(R.string.no_track)))
					{
						// statusText is compared with the no_track string so a "no track" message
						// stays on screen; only a real title is blanked.
						activity.setTrackTitle("");
					}
						
					break;
					
				case Paused:
					// Paused shows the play button and is the only state that starts
					// progressMonitor.
					activity.updatePlayPauseButtons(false);
					
					if (activity.progressMonitor != null)
						activity.progressMonitor.start();
					
					break;
					
				case Playing:
					// updateNowPlaying refreshes the title and time and schedules progressUpdater;
					// the following call then forces the pause button visible even if the service
					// does not yet report isPlaying().
					activity.updateNowPlaying();
					activity.updatePlayPauseButtons(true);
					
					if ((activity.progressMonitor != null)
						&& (activity.currentTimeText != null))
					{
						activity.progressMonitor.stop();
						activity.currentTimeText.setVisibility(View.VISIBLE);
					}
						
					break;
					
				case Preparing:
					// Preparing shows the service's now-playing text at once and shows the pause
					// button, then resets the seek bar and time text to zero as Stopped does.
					if (activity.audioService != null)
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					
					activity.updatePlayPauseButtons(true);
					
					if ((activity.progressMonitor != null)
						&& (activity.currentTimeText != null))
					{
						activity.progressMonitor.stop();
						activity.currentTimeText.setVisibility(View.VISIBLE);
					}
					
					// Unlike Stopped, the seek bar is not looked up here, so it is reset only if a
					// reference is already held.
					if (activity.seekBar != null)
						activity.seekBar.setProgress(0);
					
					activity.setTimeText("0:00");
					break;
					
				default:
					break;
			}
			
			// Runs after every state, including those the switch ignores, so the list rows redraw
			// with the new player state.
			BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
			
			if (adapter != null)
				adapter.notifyDataSetChanged();
		}
		else if ("com.mivorio.dev130378.app295280.broadcast.POSITION_CHANGED".equals(action))
		{
			// The position extra defaults to 0 when absent and TimeFormatter turns it into the
			// time text. The seek bar moves only when a reference is held, but the time text is
			// updated in both branches.
			if (activity.seekBar != null)
			{
				int position =  intent.getIntExtra("com.mivorio.dev130378.app295280.extra.SEEK_POSITION", 0);
				activity.seekBar.setProgress(position);
				activity.setTimeText(TimeFormatter.format(position));
			}
			else
			{
				int position =  intent.getIntExtra("com.mivorio.dev130378.app295280.extra.SEEK_POSITION", 0);
				activity.setTimeText(TimeFormatter.format(position));
			}
		}
		else if ("com.mivorio.dev130378.app295280.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
		{
			// Missing or empty text becomes the no_track string. Otherwise the text is replaced
			// with an empty string while the service is Stopped and the title holds something
			// other than no_track, matching the blank title that the Stopped handler sets.
			String text = intent.getStringExtra("com.mivorio.dev130378.app295280.extra.NOW_PLAYING_TEXT");
			
			if ((text == null) || (text.length() == 0))
			{
				text = activity.getString(R.string.no_track);
			}
			else
			{
				// If we're stopped, don't show the track text.
				if ((activity.audioService != null)
					&& (activity.audioService.getPlayerState() == PlayerState.Stopped)
					&& (activity.statusText != null)
					&& !activity.statusText.equals(activity.getString(R.string.no_track)))
				{
					text = "";
				}
			}
			
			activity.setTrackTitle(text);
		}
		else if ("com.mivorio.dev130378.app295280.broadcast.TRACK_CHANGED".equals(action))
		{
			// Nothing to do.
		}
		else if ("com.mivorio.dev130378.app295280.broadcast.ERROR".equals(action))
		{
			// A missing ERROR_MESSAGE extra leaves the title unchanged; a present one goes through
			// setTrackTitle, which also stores it in statusText for the saved instance state.
			String statusText = intent.getStringExtra("com.mivorio.dev130378.app295280.extra.ERROR_MESSAGE");
		
			if (statusText != null)
				activity.setTrackTitle(statusText);
		}
	}
}

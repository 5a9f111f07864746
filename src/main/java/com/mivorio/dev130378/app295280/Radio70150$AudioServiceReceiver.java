/*
 * Turns the audio service's broadcasts into updates on the Radio70150 screen it was built with.
 * Each broadcast is ignored unless isPlayingPlaylist() holds, so events about another playlist
 * never touch the controls. STATE_CHANGED switches on the player state to set the buttons, the
 * progress helper and the seek bar, then redraws the list rows. POSITION_CHANGED moves the seek
 * bar and time text, and NOW_PLAYING_TEXT_CHANGED and ERROR set the title line. All work goes
 * through the activity's package fields and methods, so the receiver shares that activity's
 * playlist, audioService and statusText state.
 */
package com.mivorio.dev130378.app295280;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio70150$AudioServiceReceiver extends BroadcastReceiver
{

    final Radio70150 activity;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if(activity.isPlayingPlaylist())
        {
            if("com.mivorio.dev130378.app295280.broadcast.STATE_CHANGED".equals(action))
            {
                String state = intent.getStringExtra("com.mivorio.dev130378.app295280.extra.STATE");
                intent.getIntExtra("com.mivorio.dev130378.app295280.extra.PLAYER_TYPE", 0);
                // PlayerState.valueOf throws NullPointerException when the STATE extra is missing
                // and IllegalArgumentException for a name with no matching constant, so the extra
                // must carry an exact constant name.
                switch (PlayerState.valueOf(state))
                {
                case Preparing:
                    if(activity.audioService != null)
                    {
                        activity.setTrackTitle(activity.audioService.getNowPlayingText());
                    }
                    activity.updatePlayPauseButtons(true);
                    activity.stopProgress();
                    if(activity.seekBar != null)
                        activity.seekBar.setProgress(0);
                    activity.setTimeText("0:00");
                    break;

                case Stopped:
                    activity.resetPosition();
                    activity.updatePlayPauseButtons(false);
                    activity.stopProgress();
                    // On stop the title is cleared only when it is not already the no-track text,
                    // so a no-track message stays visible.
                    if(activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
                        activity.setTrackTitle("");
                    break;

                case Playing:
                    activity.refreshPlaybackUi();
                    activity.updatePlayPauseButtons(true);
                    activity.stopProgress();
                    break;

                case Paused:
                    activity.updatePlayPauseButtons(false);
                    // Paused is the only handled state that starts progressSpinner; Preparing and
                    // Playing stop it.
                    activity.startProgress();
                    break;

                default:
                    break;
                }
                // Rows are redrawn after every state change so the list shows the new player
                // state.
                BaseAdapter baseadapter = (BaseAdapter)activity.getListAdapter();
                if(baseadapter != null)
                    baseadapter.notifyDataSetChanged();
            } else
            if("com.mivorio.dev130378.app295280.broadcast.POSITION_CHANGED".equals(action))
            {
                if(activity.seekBar != null)
                {
                    int position = intent.getIntExtra("com.mivorio.dev130378.app295280.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(position);
                    activity.setTimeText(TimeFormatter.format(position));
                } else
                {
                    int position = intent.getIntExtra("com.mivorio.dev130378.app295280.extra.SEEK_POSITION", 0);
                    activity.setTimeText(TimeFormatter.format(position));
                }
            } else
            if("com.mivorio.dev130378.app295280.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
                String text = intent.getStringExtra("com.mivorio.dev130378.app295280.extra.NOW_PLAYING_TEXT");
                if(text != null && text.length() != 0)
                {
                    // A non-empty text is still replaced by an empty title while the service is
                    // stopped, unless the title already shows the no-track text.
                    if(activity.audioService != null && activity.audioService.getPlayerState() == PlayerState.Stopped && activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
                        text = "";
                } else
                {
                    // A null or empty text shows the no-track string instead.
                    text = activity.getString(R.string.no_track);
                }
                activity.setTrackTitle(text);
            } else
            if(!"com.mivorio.dev130378.app295280.broadcast.TRACK_CHANGED".equals(action) && "com.mivorio.dev130378.app295280.broadcast.ERROR".equals(action))
            {
                String errorMessage = intent.getStringExtra("com.mivorio.dev130378.app295280.extra.ERROR_MESSAGE");
                if(errorMessage != null)
                    activity.setTrackTitle(errorMessage);
            }
        }
    }

    public Radio70150$AudioServiceReceiver(Radio70150 radio70150)
    {
        super();
        activity = radio70150;
    }
}

package com.mivorio.dev130378.app295280;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Updates the radio controls from AudioService broadcasts. Every broadcast is ignored unless the
 * service is playing this activity's playlist.
 */
public class Radio70150$AudioServiceReceiver extends BroadcastReceiver
{

    final Radio70150 activity;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String s = intent.getAction();
        if(activity.isPlayingPlaylist())
        {
            if("com.mivorio.dev130378.app295280.broadcast.STATE_CHANGED".equals(s))
            {
                String state = intent.getStringExtra("com.mivorio.dev130378.app295280.extra.STATE");
                intent.getIntExtra("com.mivorio.dev130378.app295280.extra.PLAYER_TYPE", 0);
                switch (PlayerState.valueOf(state))
                {
                // Preparing shows pause, stops the blink and resets the time to 0:00 before
                // playback starts.
                case Preparing:
                    if(activity.audioService != null)
                    {
                        String s1 = activity.audioService.getNowPlayingText();
                        activity.setTrackTitle(s1);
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
                    // The title is cleared on stop, except when it is the no_track placeholder.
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
                    // While paused the time display blinks, until stopProgress is called on the
                    // next state.
                    activity.startProgress();
                    break;

                default:
                    break;
                }
                // The list is redrawn after every state change so the row indicators follow the
                // player.
                BaseAdapter baseadapter = (BaseAdapter)activity.getListAdapter();
                if(baseadapter != null)
                    baseadapter.notifyDataSetChanged();
            } else
            if("com.mivorio.dev130378.app295280.broadcast.POSITION_CHANGED".equals(s))
            {
                if(activity.seekBar != null)
                {
                    int i1 = intent.getIntExtra("com.mivorio.dev130378.app295280.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(i1);
                    String s3 = TimeFormatter.format(i1);
                    activity.setTimeText(s3);
                } else
                {
                    int j = intent.getIntExtra("com.mivorio.dev130378.app295280.extra.SEEK_POSITION", 0);
                    String s4 = TimeFormatter.format(j);
                    activity.setTimeText(s4);
                }
            } else
            if("com.mivorio.dev130378.app295280.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(s))
            {
                String s2 = intent.getStringExtra("com.mivorio.dev130378.app295280.extra.NOW_PLAYING_TEXT");
                // Empty text is shown as the no_track placeholder. Non-empty text is blanked while
                // the player is stopped, unless the title is already that placeholder.
                if(s2 != null && s2.length() != 0)
                {
                    if(activity.audioService != null && activity.audioService.getPlayerState() == PlayerState.Stopped && activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
                        s2 = "";
                } else
                {
                    s2 = activity.getString(R.string.no_track);
                }
                activity.setTrackTitle(s2);
            } else
            if(!"com.mivorio.dev130378.app295280.broadcast.TRACK_CHANGED".equals(s) && "com.mivorio.dev130378.app295280.broadcast.ERROR".equals(s))
            {
                String s5 = intent.getStringExtra("com.mivorio.dev130378.app295280.extra.ERROR_MESSAGE");
                if(s5 != null)
                    activity.setTrackTitle(s5);
            }
        }
    }

    public Radio70150$AudioServiceReceiver(Radio70150 radio70150)
    {
        super();
        activity = radio70150;
    }
}

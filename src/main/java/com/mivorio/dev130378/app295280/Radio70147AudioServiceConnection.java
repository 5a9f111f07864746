/*
 * Connects the Radio70147 screen to the audio service. On connect it unwraps the service from the
 * ServiceBinder, sets mAudioBound and refreshes now-playing. It starts the time blink for a paused
 * playing playlist, then reconciles the screen's playlist with the service's. On disconnect it
 * clears only mAudioBound.
 */
package com.mivorio.dev130378.app295280;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio70147AudioServiceConnection
  implements ServiceConnection
{
  final Radio70147 radio;
  
  Radio70147AudioServiceConnection(Radio70147 paramRadio70147)
  {
    radio = paramRadio70147;
  }
  
  @Override
  public void onServiceConnected(ComponentName paramComponentName, IBinder paramIBinder)
  {
    radio.audioService = ((AudioService)((ServiceBinder)paramIBinder).getService());
    radio.mAudioBound = true;
    radio.refreshNowPlaying();
    // The blink starts only when the service exists, a playlist is playing and the player state is
    // Paused.
    if ((radio.audioService != null) && (radio.isPlaylistPlaying()) && (radio.audioService.getPlayerState() == PlayerState.Paused)) {
      radio.startTimeBlink();
    }
    if ((radio.mPlaylist != null) && (radio.audioService != null))
    {
      Playlist localPlaylist = radio.audioService.getPlaylist();
      if ((localPlaylist == null) || (localPlaylist.size() == 0))
      {
        // The service has nothing loaded yet: hand it this playlist.
        radio.audioService.setPlaylist(radio.mPlaylist);
        radio.audioService.reset();
        radio.audioService.setRepeatMode(RepeatMode.OFF);
      }
      else if (radio.mPlaylist.matches(localPlaylist))
      {
        radio.mPlaylist = localPlaylist;
        radio.audioService.reset();
        radio.audioService.setRepeatMode(RepeatMode.OFF);
        PlaylistAdapter localPlaylistAdapter = (PlaylistAdapter)radio.getListAdapter();
        if (localPlaylistAdapter != null) {
          localPlaylistAdapter.setPlaylist(localPlaylist);
        }
      }
      // mNeedsInitialSync triggers savePosition and a repopulated list, only on a connect where
      // both mPlaylist and audioService are non-null.
      if (radio.mNeedsInitialSync)
      {
        radio.savePosition();
        radio.populateList(radio.getListView());
      }
    }
  }
  
  @Override
  public void onServiceDisconnected(ComponentName paramComponentName)
  {
    radio.mAudioBound = false;
  }
}

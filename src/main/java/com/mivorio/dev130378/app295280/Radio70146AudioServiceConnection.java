/*
 * Connects the activity to the audio service. On connection it stores the service, refreshes the
 * now-playing display and brings the service's playlist in line with the activity's. On
 * disconnection only the serviceBound flag is cleared; the audioService reference stays set.
 */
package com.mivorio.dev130378.app295280;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio70146AudioServiceConnection
  implements ServiceConnection
{
  final Radio70146 radio;
  
  Radio70146AudioServiceConnection(Radio70146 paramRadio70146)
  {
    radio = paramRadio70146;
  }
  
  @Override
  public void onServiceConnected(ComponentName paramComponentName, IBinder paramIBinder)
  {
    radio.audioService = ((AudioService)((ServiceBinder)paramIBinder).getService());
    radio.serviceBound = true;
    radio.refreshNowPlaying();
    // The progress indicator is started only when this playlist is loaded in the service and
    // paused.
    if ((radio.audioService != null) && (radio.isPlayingThisPlaylist()) && (radio.audioService.getPlayerState() == PlayerState.Paused)) {
      radio.progressIndicator.start();
    }
    if ((radio.playlist != null) && (radio.audioService != null))
    {
      Playlist localPlaylist = radio.audioService.getPlaylist();
      if ((localPlaylist == null) || (localPlaylist.size() == 0))
      {
        // The service has nothing loaded yet: hand it this playlist.
        radio.audioService.setPlaylist(radio.playlist);
        radio.audioService.reset();
        radio.audioService.setRepeatMode(RepeatMode.OFF);
      }
      else if (radio.playlist.matches(localPlaylist))
      {
        // Taking the service's instance makes the activity and the adapter share one playlist
        // object with the service; a different, non-empty service playlist is left untouched.
        radio.playlist = localPlaylist;
        radio.audioService.reset();
        radio.audioService.setRepeatMode(RepeatMode.OFF);
        PlaylistAdapter localPlaylistAdapter = (PlaylistAdapter)radio.getListAdapter();
        if (localPlaylistAdapter != null) {
          localPlaylistAdapter.setPlaylist(localPlaylist);
        }
      }
      if (radio.needsListRefresh)
      {
        // The list position is saved before the list is rebuilt.
        radio.savePosition();
        radio.updateList(radio.getListView());
      }
    }
  }
  
  @Override
  public void onServiceDisconnected(ComponentName paramComponentName)
  {
    radio.serviceBound = false;
  }
}

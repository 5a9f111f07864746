package com.mivorio.dev130378.app295280;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnectionAlt
  implements ServiceConnection
{
  final Radio70147 radio;
  
  AudioServiceConnectionAlt(Radio70147 paramRadio70147)
  {
    radio = paramRadio70147;
  }
  
  @Override
  public void onServiceConnected(ComponentName paramComponentName, IBinder paramIBinder)
  {
    // The binder must be a ServiceBinder, or this cast throws.
    radio.audioService = ((AudioService)((ServiceBinder)paramIBinder).getService());
    radio.audioBound = true;
    Radio70147.refreshServiceState();
    radio.refreshNowPlaying();
    // Resumes only when the service is paused on this activity's playlist.
    if ((radio.audioService != null) && (radio.isPlaylistPlaying()) && (radio.audioService.getState() == PlayerState.Paused)) {
      Radio70147.resumePlayback(radio);
    }
    if ((radio.playlist != null) && (radio.audioService != null))
    {
      Playlist localPlaylist = radio.audioService.getPlaylist();
      // A null or empty service playlist receives this activity's playlist.
      if ((localPlaylist == null) || (localPlaylist.size() == 0))
      {
        // The service has nothing loaded yet: hand it this playlist.
        radio.audioService.setPlaylist(radio.playlist);
        radio.audioService.refreshQueue();
        radio.audioService.setTrackIndex(Radio70147.currentTrackIndex());
      }
      else if (radio.playlist.sameContentAs(localPlaylist))
      {
        // With equal content, the service's instance is adopted by both the activity and the
        // adapter. A different, non-empty service playlist is left alone.
        radio.playlist = localPlaylist;
        radio.audioService.refreshQueue();
        radio.audioService.setTrackIndex(Radio70147.currentTrackIndex());
        Radio70147.currentTrackIndex();
        PlaylistAdapter localPlaylistAdapter = (PlaylistAdapter)radio.getListAdapter();
        if (localPlaylistAdapter != null) {
          localPlaylistAdapter.setPlaylist(localPlaylist);
        }
      }
      Radio70147.currentTrackIndex();
      // needsInitialSync triggers a reload and a rebuild of the list after binding.
      if (radio.needsInitialSync)
      {
        Radio70147.reloadPlaylistView(radio);
        Radio70147.rebuildList(radio);
      }
    }
  }
  
  @Override
  public void onServiceDisconnected(ComponentName paramComponentName)
  {
    // Only the flag is cleared; the audioService reference is kept.
    radio.audioBound = false;
  }
}

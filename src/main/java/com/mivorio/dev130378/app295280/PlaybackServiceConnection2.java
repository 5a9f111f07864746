package com.mivorio.dev130378.app295280;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection2 implements ServiceConnection {
  final Radio70142 radio;

  PlaybackServiceConnection2(Radio70142 act) {
    radio = act;
  }

  @Override
  public final void onServiceConnected(ComponentName name, IBinder binder) {
    radio.audioService = (AudioService) ((ServiceBinder) binder).getService();
    radio.serviceBound = true;
    Radio70142.ensureServiceBound();
    radio.updateNowPlaying();
    // Progress updates restart only for a paused service already holding this screen's playlist.
    if (radio.audioService != null && radio.isPlayingThisPlaylist()) {
      if (radio.audioService.getState() == PlayerState.Paused) {
        Radio70142.startProgressUpdates(radio);
      }
    }
    if (radio.playlist != null && radio.audioService != null) {
      Playlist servicePlaylist = radio.audioService.getPlaylist();
      // A non-empty service playlist is adopted only when it matches the local one; otherwise
      // local playlist and adapter stay unchanged.
      if (servicePlaylist != null && servicePlaylist.size() != 0) {
        if (radio.playlist.matches(servicePlaylist)) {
          radio.playlist = servicePlaylist;
          radio.audioService.refresh();
          radio.audioService.setStartPosition(Radio70142.getPlaybackPosition());
          Radio70142.getPlaybackPosition();
          PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
          if (adapter != null) adapter.setPlaylist(servicePlaylist);
        }
      } else {
        // An empty or absent service playlist is replaced with the local one.
        radio.audioService.setPlaylist(radio.playlist);
        radio.audioService.refresh();
        radio.audioService.setStartPosition(Radio70142.getPlaybackPosition());
      }
      Radio70142.getPlaybackPosition();
      // List state is restored only when flagged, after the service playlist is settled.
      if (radio.needsListRefresh) {
        Radio70142.restorePlaylistState(radio);
        Radio70142.refreshPlaylistView(radio);
      }
    }
  }

  @Override
  public final void onServiceDisconnected(ComponentName name) {
    radio.serviceBound = false;
  }
}

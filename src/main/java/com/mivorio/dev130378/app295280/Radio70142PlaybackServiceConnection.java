/*
 * On bind, stores the playback service, refreshes now-playing state, and starts the progress
 * monitor when this playlist's track is paused. It then aligns the radio's playlist with the
 * service's, setting repeat mode OFF whenever it resets the service. Disconnecting only clears
 * serviceBound.
 */
package com.mivorio.dev130378.app295280;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio70142PlaybackServiceConnection implements ServiceConnection {
  final Radio70142 radio;

  Radio70142PlaybackServiceConnection(Radio70142 act) {
    radio = act;
  }

  @Override
  public final void onServiceConnected(ComponentName name, IBinder binder) {
    radio.audioService = (AudioService) ((ServiceBinder) binder).getService();
    radio.serviceBound = true;
    radio.updateNowPlaying();
    if (radio.audioService != null && radio.isPlayingThisPlaylist()) {
      if (radio.audioService.getPlayerState() == PlayerState.Paused) {
        radio.progressMonitor.start();
      }
    }
    if (radio.playlist != null && radio.audioService != null) {
      Playlist servicePlaylist = radio.audioService.getPlaylist();
      if (servicePlaylist != null && servicePlaylist.size() != 0) {
        // A matching non-empty service playlist replaces the radio's reference and the adapter's
        // playlist; a non-matching one is left alone, with no reset.
        if (radio.playlist.matches(servicePlaylist)) {
          radio.playlist = servicePlaylist;
          radio.audioService.reset();
          radio.audioService.setRepeatMode(RepeatMode.OFF);
          PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
          if (adapter != null) adapter.setPlaylist(servicePlaylist);
        }
      } else {
        // An empty or absent service playlist is given the radio's playlist.
        radio.audioService.setPlaylist(radio.playlist);
        radio.audioService.reset();
        radio.audioService.setRepeatMode(RepeatMode.OFF);
      }
      // needsListRefresh is read but not cleared here, so every reconnect repeats the save and
      // refresh while it stays true.
      if (radio.needsListRefresh) {
        radio.savePlaylistState();
        radio.refreshList(radio.getListView());
      }
    }
  }

  @Override
  public final void onServiceDisconnected(ComponentName name) {
    radio.serviceBound = false;
  }
}

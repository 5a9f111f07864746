package com.mivorio.dev130378.app295280;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection2
    implements ServiceConnection
{

    AudioServiceConnection2(Radio70149 radio70149)
    {
        radio = radio70149;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        // The binder must be a ServiceBinder holding an AudioService, or this cast throws
        // ClassCastException.
        radio.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        radio.serviceBound = true;
        Radio70149 radio70149 = radio;
        Radio70149.access$3800();
        radio.refreshPlaybackUi();
        // Radio70149.access$6700 runs only when a playlist is playing and the player reports
        // Paused.
        if(radio.audioService != null && radio.isPlayingPlaylist() && radio.audioService.getState() == com.mivorio.dev130378.app295280.PlayerState.Paused)
            Radio70149.access$6700(radio);
        if(radio.playlist != null && radio.audioService != null)
        {
            Playlist playlist = radio.audioService.getPlaylist();
            // An empty or missing service playlist is seeded from the activity and prepared. If
            // the two differ, the service's playlist wins and the adapter is switched to it.
            if(playlist == null || playlist.size() == 0)
            {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.prepare();
                radio.audioService.setStreamKey(Radio70149.access$4600());
            } else
            if(radio.playlist.differsFrom(playlist))
            {
                radio.playlist = playlist;
                radio.audioService.prepare();
                radio.audioService.setStreamKey(Radio70149.access$4600());
                Radio70149 radio70149_1 = radio;
                Radio70149.access$4600();
                PlaylistAdapter playlistadapter = (PlaylistAdapter)radio.getListAdapter();
                if(playlistadapter != null)
                    playlistadapter.setPlaylist(playlist);
            }
            Radio70149 radio70149_2 = radio;
            Radio70149.access$4600();
            // Pending work runs only here, once both the service and a playlist exist.
            if(radio.pendingSync)
            {
                Radio70149.access$7300(radio);
                Radio70149.access$7400(radio);
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        // Only the flag is cleared. audioService still holds its last reference.
        radio.serviceBound = false;
    }

    private final Radio70149 radio;
}

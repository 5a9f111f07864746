package com.mivorio.dev130378.app295280;

import android.widget.Toast;

/**
 * Removes dialog 3 and shows a long toast when track info could not be fetched.
 */
final class Radio52826TrackInfoErrorRunnable implements Runnable {

    final Radio52826 radio;

    Radio52826TrackInfoErrorRunnable(Radio52826 parent) {
        radio = parent;
    }

    public void run()
    {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}

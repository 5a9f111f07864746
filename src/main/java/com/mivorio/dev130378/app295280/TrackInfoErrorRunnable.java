/*
 * Removes dialog 3 on the Radio52825 screen and shows a long toast saying track info could not be
 * obtained.
 */
package com.mivorio.dev130378.app295280;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable {

    final Radio52825 radio;

    TrackInfoErrorRunnable(Radio52825 parent) {
        radio = parent;
    }

    public void run()
    {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}

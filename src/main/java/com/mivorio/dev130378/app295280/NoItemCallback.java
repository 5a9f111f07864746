/*
 * Removes dialog 3 on the Radio70144 screen and shows a long toast saying track info could not be
 * obtained.
 */
package com.mivorio.dev130378.app295280;

import android.widget.Toast;

final class NoItemCallback implements Runnable {

    final Radio70144 radio;

    NoItemCallback(Radio70144 parent) {
        radio = parent;
    }

    public void run()
    {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}

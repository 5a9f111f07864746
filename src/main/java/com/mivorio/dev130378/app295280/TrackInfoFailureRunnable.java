/*
 * Closes dialog 3 and shows a long toast saying track info could not be fetched.
 */
package com.mivorio.dev130378.app295280;

import android.widget.Toast;

final class TrackInfoFailureRunnable implements Runnable {
    private final Radio52827 radio;

    TrackInfoFailureRunnable(Radio52827 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}

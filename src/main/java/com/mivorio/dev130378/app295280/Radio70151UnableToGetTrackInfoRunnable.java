/*
 * Ends a track-info request that failed: removes dialog 3 and shows the unable-to-get-track-info
 * message as a long toast, without opening dialog 2.
 */
package com.mivorio.dev130378.app295280;

import android.widget.Toast;

final class Radio70151UnableToGetTrackInfoRunnable implements Runnable {
    final Radio70151 radio;

    Radio70151UnableToGetTrackInfoRunnable(Radio70151 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG)
                .show();
    }
}

/*
 * Ends a failed track info load: dialog 3 is removed, and a long toast shows
 * unable_to_get_track_info.
 */
package com.mivorio.dev130378.app295280;

import android.widget.Toast;

final class Radio40971ShowTrackErrorRunnable implements Runnable {
    final Radio40971 radio;

    Radio40971ShowTrackErrorRunnable( Radio40971 radio ) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        radio.removeDialog( 3 );
        Toast.makeText( radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG ).show();
    }

}

/*
 * Removes dialog 3 and shows a long toast saying the track info could not be fetched, using the
 * screen as the toast's context.
 */
package com.mivorio.dev130378.app295280;

import android.widget.Toast;

final class ShowTrackErrorRunnable implements Runnable {
    final Radio70147 radio;

    ShowTrackErrorRunnable( Radio70147 radio ) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        radio.removeDialog( 3 );
        Toast.makeText( radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG ).show();
    }

}

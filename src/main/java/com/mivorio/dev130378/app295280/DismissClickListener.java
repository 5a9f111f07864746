/*
 * Clears the activity's showingTrackInfo flag on any dialog button click, whichever button was
 * pressed, marking the track-info dialog as closed.
 */
package com.mivorio.dev130378.app295280;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {
    private final Radio52827 radio;

    DismissClickListener(Radio52827 radio) {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }
}

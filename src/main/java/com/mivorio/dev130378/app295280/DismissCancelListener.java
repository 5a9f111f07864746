/*
 * Clears the activity's showingTrackInfo flag when the dialog is cancelled, so the activity no
 * longer treats the track-info dialog as shown.
 */
package com.mivorio.dev130378.app295280;

import android.content.DialogInterface;

final class DismissCancelListener implements DialogInterface.OnCancelListener {
    private final Radio52827 radio;

    DismissCancelListener(Radio52827 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}

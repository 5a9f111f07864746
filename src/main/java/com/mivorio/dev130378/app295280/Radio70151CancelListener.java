/*
 * Clears the activity's showingTrackInfo flag when the dialog is cancelled, so track info no
 * longer counts as being shown.
 */
package com.mivorio.dev130378.app295280;

import android.content.DialogInterface;

final class Radio70151CancelListener implements DialogInterface.OnCancelListener {
    final Radio70151 radio;

    Radio70151CancelListener(Radio70151 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}

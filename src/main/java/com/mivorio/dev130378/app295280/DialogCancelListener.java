/*
 * Clears the Radio52825 screen's showingTrackInfo flag when the dialog this listener is attached
 * to is cancelled.
 */
package com.mivorio.dev130378.app295280;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener {

    final Radio52825 radio;

    DialogCancelListener(Radio52825 parent) {
        radio = parent;
    }

    public void onCancel(DialogInterface dialoginterface)
    {
        radio.showingTrackInfo = false;
    }
}

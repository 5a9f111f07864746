/*
 * Clears the Radio70144 screen's showingTrackInfo flag when the dialog this listener is attached
 * to is cancelled.
 */
package com.mivorio.dev130378.app295280;

import android.content.DialogInterface;

final class InfoCancelListener implements DialogInterface.OnCancelListener {

    final Radio70144 radio;

    InfoCancelListener(Radio70144 parent) {
        radio = parent;
    }

    public void onCancel(DialogInterface dialoginterface)
    {
        radio.showingTrackInfo = false;
    }
}

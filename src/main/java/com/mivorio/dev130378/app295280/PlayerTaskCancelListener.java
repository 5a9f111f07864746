/*
 * When the progress dialog is cancelled, cancels any pending track-info load, forgets its item and
 * removes dialog 3; with no load pending it does nothing.
 */
package com.mivorio.dev130378.app295280;

import android.content.DialogInterface;

final class PlayerTaskCancelListener implements DialogInterface.OnCancelListener {
    private final Radio52827 radio;

    PlayerTaskCancelListener(Radio52827 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (radio.trackInfoLoader != null) {
            radio.trackInfoLoader.cancel(true);
            radio.trackInfoLoader = null;
            radio.pendingTrackInfoItem = null;
            radio.removeDialog(3);
        }
    }
}

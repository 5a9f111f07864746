/*
 * When the progress dialog is cancelled, cancels any pending loader, clears the pending track and
 * removes dialog 3; without a pending loader nothing happens.
 */
package com.mivorio.dev130378.app295280;

import android.content.DialogInterface;

final class ProgressCancelListener implements DialogInterface.OnCancelListener {
    private final Radio70144 radio;

    ProgressCancelListener(Radio70144 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (radio.pendingLoader != null) {
            radio.pendingLoader.cancel(true);
            radio.pendingLoader = null;
            radio.pendingTrack = null;
            radio.removeDialog(3);
        }
    }
}

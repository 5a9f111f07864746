/*
 * Cancels the Radio70147 screen's pending track-info task when its dialog is cancelled.
 */
package com.mivorio.dev130378.app295280;

import android.content.DialogInterface;

final class CancelTaskOnCancel implements DialogInterface.OnCancelListener {
    final Radio70147 radio;

    CancelTaskOnCancel( Radio70147 radio ) {
        this.radio = radio;
    }

    @Override
    public final void onCancel( DialogInterface dialog ) {
        // Clearing pendingTask and pendingItem lets a later request start fresh; with no task
        // pending, nothing happens, not even the dialog removal.
        if( radio.pendingTask != null ) {
            radio.pendingTask.cancel( true );
            radio.pendingTask = null;
            radio.pendingItem = null;
            radio.removeDialog( 3 );
        }
    }

}

/*
 * Handles the cancelling of the dialog during a track info load: the running task is interrupted
 * and cleared together with its item, and dialog 3 is removed.
 */
package com.mivorio.dev130378.app295280;

import android.content.DialogInterface;

final class Radio40971CancelTaskOnCancel implements DialogInterface.OnCancelListener {
    final Radio40971 radio;

    Radio40971CancelTaskOnCancel( Radio40971 radio ) {
        this.radio = radio;
    }

    @Override
    public final void onCancel( DialogInterface dialog ) {
        // Does nothing once the result runnables have already cleared the task.
        if( radio.gettingTrackTask != null ) {
            radio.gettingTrackTask.cancel( true );
            radio.gettingTrackTask = null;
            radio.gettingTrackItem = null;
            radio.removeDialog( 3 );
        }
    }

}

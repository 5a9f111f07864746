package com.mivorio.dev130378.app295280;

import android.content.DialogInterface;

/**
 * Stops a running track info lookup when its dialog is cancelled.
 */
final class CancelTaskOnCancel implements DialogInterface.OnCancelListener {
    final Radio40970 radio;

    CancelTaskOnCancel( Radio40970 radio ) {
        this.radio = radio;
    }

    @Override
    public final void onCancel( DialogInterface dialog ) {
        // With no task in progress nothing is done, and dialog 3 is not removed here.
        if( radio.gettingTrackTask != null ) {
            // With true, the task's thread is interrupted if it is already running.
            radio.gettingTrackTask.cancel( true );
            Radio40970.access$5200( radio );
            Radio40970.access$4800( radio );
            radio.removeDialog( 3 );
        }
    }

}

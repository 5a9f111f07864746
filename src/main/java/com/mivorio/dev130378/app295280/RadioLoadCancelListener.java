/*
 * Cancels a running track-info load when its dialog is cancelled, clearing the task and pending
 * item and removing dialog 3.
 */
package com.mivorio.dev130378.app295280;

import android.content.DialogInterface;

final class RadioLoadCancelListener implements DialogInterface.OnCancelListener {
    final Radio70150 radio;

    RadioLoadCancelListener(Radio70150 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        Radio70150 activity = this.radio;
        // With no task in progress, a cancel changes nothing and dialog 3 is not removed here.
        if (radio.infoTask != null) {
            radio.infoTask.cancel(true);
            activity.infoTask = null;
            activity.pendingItem = null;
            activity.removeDialog(3);
        }
    }
}

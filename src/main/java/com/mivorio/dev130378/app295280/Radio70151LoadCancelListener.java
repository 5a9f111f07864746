/*
 * When the dialog is cancelled while a track-info load is still pending, stops that task with
 * interruption, forgets the pending task and item, and removes dialog 3.
 */
package com.mivorio.dev130378.app295280;

import android.content.DialogInterface;

final class Radio70151LoadCancelListener implements DialogInterface.OnCancelListener {
    final Radio70151 radio;

    Radio70151LoadCancelListener(Radio70151 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        Radio70151 activity = this.radio;
        // With no pending task, for example after the load has finished, a cancel does nothing.
        if (radio.pendingTask != null) {
            radio.pendingTask.cancel(true);
            activity.pendingTask = null;
            activity.pendingItem = null;
            activity.removeDialog(3);
        }
    }
}

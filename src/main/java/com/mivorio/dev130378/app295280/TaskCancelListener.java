package com.mivorio.dev130378.app295280;

import android.content.DialogInterface;

/**
 * Cancel handler for dialog 3. It stops pendingTask and its track info load, then removes the
 * dialog.
 */
final class TaskCancelListener implements DialogInterface.OnCancelListener {
    private final Radio52826 radio;

    TaskCancelListener(Radio52826 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // With no pending task this does nothing, so removeDialog(3) is skipped.
        if (radio.pendingTask != null) {
            radio.pendingTask.cancel(true);
            radio.cancelTrackInfoLoad();
            radio.clearTrackInfoDisplay();
            radio.removeDialog(3);
        }
    }
}

/*
 * When the attached dialog is cancelled while a track-info task is pending, calls cancel(true) on
 * that task, clears the pending task and item, and removes dialog 3; with no pending task it does
 * nothing.
 */
package com.mivorio.dev130378.app295280;

import android.content.DialogInterface;

final class InfoDialogCancelListener implements DialogInterface.OnCancelListener {

    final Radio52825 radio;

    InfoDialogCancelListener(Radio52825 parent) {
        radio = parent;
    }

    public void onCancel(DialogInterface dialoginterface)
    {
        if(radio.pendingTask != null)
        {
            radio.pendingTask.cancel(true);
            radio.pendingTask = null;
            radio.pendingTrackInfoItem = null;
            radio.removeDialog(3);
        }
    }
}

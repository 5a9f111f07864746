/*
 * When the dialog is cancelled, cancels a Radio70145 screen's pending task with true, clears the
 * pending task and item, and removes dialog 3.
 */
package com.mivorio.dev130378.app295280;

import android.content.DialogInterface;

final class Radio70145CancelTaskListener
    implements DialogInterface.OnCancelListener
{

    Radio70145CancelTaskListener(Radio70145 radio70145)
    {
        radio = radio70145;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        // With no pending task, cancelling does nothing, and dialog 3 is not removed here.
        if(radio.pendingTask != null)
        {
            radio.pendingTask.cancel(true);
            radio.pendingTask = null;
            radio.pendingItem = null;
            radio.removeDialog(3);
        }
    }

    private final Radio70145 radio;
}

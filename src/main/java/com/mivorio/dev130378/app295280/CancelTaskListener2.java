package com.mivorio.dev130378.app295280;

import android.content.DialogInterface;

final class CancelTaskListener2
    implements DialogInterface.OnCancelListener
{

    CancelTaskListener2(Radio70149 radio70149)
    {
        radio = radio70149;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        // Cancelling dialog 3 interrupts the running task and removes the dialog. With no task,
        // nothing happens.
        if(radio.infoTask != null)
        {
            radio.infoTask.cancel(true);
            Radio70149 radio70149 = radio;
            Radio70149.access$5200(radio70149);
            Radio70149 radio70149_1 = radio;
            Radio70149.access$4800(radio70149_1);
            radio.removeDialog(3);
        }
    }

    private final Radio70149 radio;
}

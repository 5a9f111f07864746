package com.mivorio.dev130378.app295280;

import android.content.DialogInterface;

final class DismissCancelListener2
    implements android.content.DialogInterface.OnCancelListener
{

    DismissCancelListener2(Radio70149 radio70149)
    {
        radio = radio70149;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        // Cancelling the dialog clears the flag, just as a button click does.
        radio.showingTrackInfo = false;
    }

    final Radio70149 radio;
}

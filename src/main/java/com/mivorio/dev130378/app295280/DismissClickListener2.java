package com.mivorio.dev130378.app295280;

import android.content.DialogInterface;

final class DismissClickListener2
    implements android.content.DialogInterface.OnClickListener
{

    DismissClickListener2(Radio70149 radio70149)
    {
        radio = radio70149;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        // Any button clears the flag. The button index is ignored.
        radio.showingTrackInfo = false;
    }

    final Radio70149 radio;
}

/*
 * Clears the activity's showingTrackInfo flag when the dialog this listener is attached to is
 * cancelled, for example by the back key.
 */
package com.mivorio.dev130378.app295280;

import android.content.DialogInterface;

final class TrackInfoCancelListener
    implements android.content.DialogInterface.OnCancelListener
{

    TrackInfoCancelListener(Radio70145 radio70145)
    {
        radio = radio70145;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        radio.showingTrackInfo = false;
    }

    final Radio70145 radio;
}

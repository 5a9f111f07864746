/*
 * Clears the activity's showingTrackInfo flag when any button of the dialog this listener is
 * attached to is clicked, since the button index is ignored.
 */
package com.mivorio.dev130378.app295280;

import android.content.DialogInterface;

final class TrackInfoOkListener
    implements android.content.DialogInterface.OnClickListener
{

    TrackInfoOkListener(Radio70145 radio70145)
    {
        radio = radio70145;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        radio.showingTrackInfo = false;
    }

    final Radio70145 radio;
}

/*
 * Clears the Radio70144 screen's showingTrackInfo flag when any button of the attached dialog is
 * clicked; the button index is ignored.
 */
package com.mivorio.dev130378.app295280;

import android.content.DialogInterface;

final class InfoOkListener implements DialogInterface.OnClickListener {

    final Radio70144 radio;

    InfoOkListener(Radio70144 parent) {
        radio = parent;
    }

    public void onClick(DialogInterface dialoginterface, int i)
    {
        radio.showingTrackInfo = false;
    }
}

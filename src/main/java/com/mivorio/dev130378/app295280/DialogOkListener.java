/*
 * Clears the Radio52825 screen's showingTrackInfo flag when any button of the attached dialog is
 * clicked; the button index is ignored.
 */
package com.mivorio.dev130378.app295280;

import android.content.DialogInterface;

final class DialogOkListener implements DialogInterface.OnClickListener {

    final Radio52825 radio;

    DialogOkListener(Radio52825 parent) {
        radio = parent;
    }

    public void onClick(DialogInterface dialoginterface, int i)
    {
        radio.showingTrackInfo = false;
    }
}

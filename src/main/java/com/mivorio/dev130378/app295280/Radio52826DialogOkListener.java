package com.mivorio.dev130378.app295280;

import android.content.DialogInterface;

/**
 * Any button resets showingTrackInfo, since the clicked button index is not checked.
 */
final class Radio52826DialogOkListener implements DialogInterface.OnClickListener {

    final Radio52826 radio;

    Radio52826DialogOkListener(Radio52826 parent) {
        radio = parent;
    }

    public void onClick(DialogInterface dialoginterface, int i)
    {
        radio.showingTrackInfo = false;
    }
}

package com.mivorio.dev130378.app295280;

import android.content.DialogInterface;

/**
 * Cancelling the dialog marks track info as no longer showing.
 */
final class Radio52826DialogCancelListener implements DialogInterface.OnCancelListener {

    final Radio52826 radio;

    Radio52826DialogCancelListener(Radio52826 parent) {
        radio = parent;
    }

    public void onCancel(DialogInterface dialoginterface)
    {
        radio.showingTrackInfo = false;
    }
}

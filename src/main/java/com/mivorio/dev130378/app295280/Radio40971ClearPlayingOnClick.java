package com.mivorio.dev130378.app295280;

import android.content.DialogInterface;

/**
 * Resets the flag when a button on the track info dialog is pressed.
 */
final class Radio40971ClearPlayingOnClick implements DialogInterface.OnClickListener {
    final Radio40971 radio;

    Radio40971ClearPlayingOnClick( Radio40971 radio ) {
        this.radio = radio;
    }

    @Override
    public final void onClick( DialogInterface dialog, int which ) {
        // Must mirror Radio40971ClearPlayingOnCancel so every way of closing the dialog clears the
        // flag.
        radio.showingTrackInfo = false;
    }

}

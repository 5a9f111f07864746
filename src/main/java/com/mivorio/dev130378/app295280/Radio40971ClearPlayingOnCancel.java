package com.mivorio.dev130378.app295280;

import android.content.DialogInterface;

/**
 * Resets the flag when dialog 2 is dismissed with back.
 */
final class Radio40971ClearPlayingOnCancel implements DialogInterface.OnCancelListener {
    final Radio40971 radio;

    Radio40971ClearPlayingOnCancel( Radio40971 radio ) {
        this.radio = radio;
    }

    @Override
    public final void onCancel( DialogInterface dialog ) {
        // Must mirror Radio40971ClearPlayingOnClick so every way of closing the dialog clears the
        // flag.
        radio.showingTrackInfo = false;
    }

}

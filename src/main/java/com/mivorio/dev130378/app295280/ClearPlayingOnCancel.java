/*
 * Clears mShowingTrackInfo on Radio70147 when the dialog it listens to is cancelled, such as with
 * the back key.
 */
package com.mivorio.dev130378.app295280;

import android.content.DialogInterface;

final class ClearPlayingOnCancel implements DialogInterface.OnCancelListener {
    final Radio70147 radio;

    ClearPlayingOnCancel( Radio70147 radio ) {
        this.radio = radio;
    }

    @Override
    public final void onCancel( DialogInterface dialog ) {
        radio.mShowingTrackInfo = false;
    }

}

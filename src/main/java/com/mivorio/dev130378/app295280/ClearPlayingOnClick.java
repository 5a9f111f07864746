/*
 * Clears mShowingTrackInfo on Radio70147 when any button of its dialog is clicked; the which
 * argument is ignored.
 */
package com.mivorio.dev130378.app295280;

import android.content.DialogInterface;

final class ClearPlayingOnClick implements DialogInterface.OnClickListener {
    final Radio70147 radio;

    ClearPlayingOnClick( Radio70147 radio ) {
        this.radio = radio;
    }

    @Override
    public final void onClick( DialogInterface dialog, int which ) {
        radio.mShowingTrackInfo = false;
    }

}

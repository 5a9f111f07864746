/*
 * Clears showingTrackInfo on a click of any of the dialog's buttons, since the which argument is
 * ignored, so track info no longer counts as shown.
 */
package com.mivorio.dev130378.app295280;

import android.content.DialogInterface;

final class Radio70151ClickListener implements DialogInterface.OnClickListener {
    final Radio70151 radio;

    Radio70151ClickListener(Radio70151 radio) {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialog,
            int which) {
        radio.showingTrackInfo = false;
    }
}

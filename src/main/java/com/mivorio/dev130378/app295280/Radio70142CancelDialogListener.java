/*
 * Clears showingTrackInfo when the dialog it is attached to is cancelled, so the radio no longer
 * records it as shown.
 */
package com.mivorio.dev130378.app295280;

import android.content.DialogInterface;

final class Radio70142CancelDialogListener implements DialogInterface.OnCancelListener {
  final Radio70142 radio;

  Radio70142CancelDialogListener(Radio70142 act) {
    radio = act;
  }

  @Override
  public final void onCancel(DialogInterface dialog) {
    radio.showingTrackInfo = false;
  }
}

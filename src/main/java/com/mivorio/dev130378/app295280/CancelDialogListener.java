/*
 * Clears the activity's showingTrackInfo flag when the dialog is cancelled, for example by the
 * back key.
 */
package com.mivorio.dev130378.app295280;

import android.content.DialogInterface;

final class CancelDialogListener implements DialogInterface.OnCancelListener {
  final Radio52828 radio;

  CancelDialogListener(Radio52828 act) {
    radio = act;
  }

  @Override
  public final void onCancel(DialogInterface dialog) {
    radio.showingTrackInfo = false;
  }
}

/*
 * Any button press on the dialog, whatever the which value, clears showingTrackInfo so the radio
 * no longer records the dialog as shown.
 */
package com.mivorio.dev130378.app295280;

import android.content.DialogInterface;

final class Radio70142ClickDialogListener implements DialogInterface.OnClickListener {
  final Radio70142 radio;

  Radio70142ClickDialogListener(Radio70142 act) {
    radio = act;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    radio.showingTrackInfo = false;
  }
}

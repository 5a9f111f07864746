/*
 * When a dialog on a Radio70146 screen is cancelled, clears showingTrackInfo and nothing else; no
 * dialog is removed and no task is stopped.
 */
package com.mivorio.dev130378.app295280;

import android.content.DialogInterface;

final class Radio70146DialogCancelListener
  implements DialogInterface.OnCancelListener
{
  final Radio70146 radio;
  
  Radio70146DialogCancelListener(Radio70146 paramRadio70146)
  {
    radio = paramRadio70146;
  }
  
  @Override
  public void onCancel(DialogInterface paramDialogInterface)
  {
    radio.showingTrackInfo = false;
  }
}

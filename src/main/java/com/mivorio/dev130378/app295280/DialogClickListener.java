/*
 * Clears the activity's showingTrackInfo flag when any button of its dialog is clicked, whatever
 * the button index.
 */
package com.mivorio.dev130378.app295280;

import android.content.DialogInterface;

final class DialogClickListener
  implements DialogInterface.OnClickListener
{
  final Radio70146 radio;
  
  DialogClickListener(Radio70146 paramRadio70146)
  {
    radio = paramRadio70146;
  }
  
  @Override
  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    radio.showingTrackInfo = false;
  }
}

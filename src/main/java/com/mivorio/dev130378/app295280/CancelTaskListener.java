/*
 * Cancels the pending track-info task when its dialog is cancelled, interrupting it if it is
 * running, then clears the task and its item and removes dialog 3; does nothing when no task is
 * pending.
 */
package com.mivorio.dev130378.app295280;

import android.content.DialogInterface;

final class CancelTaskListener
  implements DialogInterface.OnCancelListener
{
  final Radio70146 radio;
  
  CancelTaskListener(Radio70146 paramRadio70146)
  {
    radio = paramRadio70146;
  }
  
  @Override
  public void onCancel(DialogInterface paramDialogInterface)
  {
    if (radio.pendingTrackInfoTask != null)
    {
      radio.pendingTrackInfoTask.cancel(true);
      radio.pendingTrackInfoTask = null;
      radio.pendingTrackInfoItem = null;
      radio.removeDialog(3);
    }
  }
}

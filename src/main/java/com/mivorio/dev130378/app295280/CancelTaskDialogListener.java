/*
 * When the dialog is cancelled and a task is pending, cancels that task with interruption, clears
 * the pending task and item, and removes dialog 3. Otherwise it does nothing.
 */
package com.mivorio.dev130378.app295280;

import android.content.DialogInterface;

final class CancelTaskDialogListener implements DialogInterface.OnCancelListener {
  final Radio52828 radio;

  CancelTaskDialogListener(Radio52828 act) {
    radio = act;
  }

  @Override
  public final void onCancel(DialogInterface dialog) {
    if (radio.pendingTask != null) {
      radio.pendingTask.cancel(true);
      radio.pendingTask = null;
      radio.pendingItem = null;
      radio.removeDialog(3);
    }
  }
}

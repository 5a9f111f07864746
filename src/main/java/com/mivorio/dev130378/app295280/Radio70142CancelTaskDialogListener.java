/*
 * On cancel, calls cancel(true) on any pending load task, forgets the task and its item, and
 * removes dialog 3; with no task pending it does nothing.
 */
package com.mivorio.dev130378.app295280;

import android.content.DialogInterface;

final class Radio70142CancelTaskDialogListener implements DialogInterface.OnCancelListener {
  final Radio70142 radio;

  Radio70142CancelTaskDialogListener(Radio70142 act) {
    radio = act;
  }

  @Override
  public final void onCancel(DialogInterface dialog) {
    if (radio.pendingLoadTask != null) {
      radio.pendingLoadTask.cancel(true);
      radio.pendingLoadTask = null;
      radio.pendingItem = null;
      radio.removeDialog(3);
    }
  }
}

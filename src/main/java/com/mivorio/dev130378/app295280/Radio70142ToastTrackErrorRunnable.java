/*
 * On a Radio70142 screen, closes dialog 3 and shows a long toast saying that track info could not
 * be fetched.
 */
package com.mivorio.dev130378.app295280;

import android.widget.Toast;

final class Radio70142ToastTrackErrorRunnable implements Runnable {
  final Radio70142 radio;

  Radio70142ToastTrackErrorRunnable(Radio70142 act) {
    radio = act;
  }

  @Override
  public final void run() {
    radio.removeDialog(3);
    Toast.makeText(radio, R.string.unable_to_get_track_info,
        Toast.LENGTH_LONG).show();
  }
}

/*
 * Toggles currentTimeText between visible and invisible on each run, doing nothing when the view
 * is absent; showTimeNext picks the state and is flipped afterwards.
 */
package com.mivorio.dev130378.app295280;

import android.view.View;

final class Radio70142BlinkRunnable implements Runnable {
  final Radio70142 radio;

  Radio70142BlinkRunnable(Radio70142 act) {
    radio = act;
  }

  @Override
  public final void run() {
    if (radio.currentTimeText != null) {
      if (radio.showTimeNext) {
        radio.currentTimeText.setVisibility(View.VISIBLE);
      } else {
        radio.currentTimeText.setVisibility(View.INVISIBLE);
      }
      radio.showTimeNext = !radio.showTimeNext;
    }
  }
}

/*
 * Restores a Radio70142 scroll view to the vertical offset saved in trackInfoScrollY, with the
 * horizontal offset kept at zero.
 */
package com.mivorio.dev130378.app295280;

import android.widget.ScrollView;

final class Radio70142ScrollToPositionRunnable implements Runnable {
  final Radio70142 radio;
  final ScrollView scrollView;

  Radio70142ScrollToPositionRunnable(Radio70142 act, ScrollView scroll) {
    radio = act;
    scrollView = scroll;
  }

		@Override
		public final void run() {
    scrollView.scrollTo(0, radio.trackInfoScrollY);
  }
}

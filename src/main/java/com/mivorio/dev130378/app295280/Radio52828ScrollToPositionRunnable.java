/*
 * Scrolls the given ScrollView vertically to the activity's trackInfoScrollY, read when run rather
 * than when built, with horizontal offset 0.
 */
package com.mivorio.dev130378.app295280;

import android.widget.ScrollView;

final class Radio52828ScrollToPositionRunnable implements Runnable {
  final Radio52828 radio;
  final ScrollView scrollView;

  Radio52828ScrollToPositionRunnable(Radio52828 act, ScrollView scroll) {
    radio = act;
    scrollView = scroll;
  }

		@Override
		public final void run() {
    scrollView.scrollTo(0, radio.trackInfoScrollY);
  }
}

/*
 * Scrolls the given scroll view to x 0 and the vertical offset held in the Radio52825 screen's
 * trackInfoScrollY at the time it runs.
 */
package com.mivorio.dev130378.app295280;

import android.widget.ScrollView;

final class ScrollRunnable implements Runnable {

    final Radio52825 radio;
    final ScrollView scrollView;

    ScrollRunnable(Radio52825 parent, ScrollView scrollview) {
        radio = parent;
        scrollView = scrollview;
    }

    public void run()
    {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }
}

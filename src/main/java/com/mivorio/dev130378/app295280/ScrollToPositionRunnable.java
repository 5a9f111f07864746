/*
 * Scrolls the given view vertically to the screen's trackInfoScrollY, reading the value when it
 * runs rather than when it is built.
 */
package com.mivorio.dev130378.app295280;

import android.widget.ScrollView;

final class ScrollToPositionRunnable implements Runnable {
    final Radio70147 radio;
    final ScrollView scrollView;

    ScrollToPositionRunnable( Radio70147 radio, ScrollView scrollView ) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        scrollView.scrollTo( 0, radio.trackInfoScrollY );
    }

}

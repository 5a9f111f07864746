/*
 * Restores the ScrollView to the vertical offset in the radio's trackInfoScrollY, read when run
 * executes rather than when the runnable is built.
 */
package com.mivorio.dev130378.app295280;

import android.widget.ScrollView;

final class Radio52827ScrollPositionRunnable implements Runnable {
    private final Radio52827 radio;
    private final ScrollView scrollView;

    Radio52827ScrollPositionRunnable(Radio52827 radio, ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }
}

/*
 * Scrolls the given scroll view to the activity's saved vertical offset, trackInfoScrollY, at
 * horizontal position 0; an offset reset to 0 puts it back at the top.
 */
package com.mivorio.dev130378.app295280;

import android.widget.ScrollView;

final class Radio70151ScrollToPositionRunnable implements Runnable {
    final Radio70151 radio;
    final ScrollView scrollView;

    Radio70151ScrollToPositionRunnable(Radio70151 radio, ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }
}

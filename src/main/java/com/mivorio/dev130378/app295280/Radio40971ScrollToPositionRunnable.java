/*
 * Scrolls the track info view to the saved radio.trackInfoScrollY, with x kept at 0; the show
 * runnables reset that value to 0 for each new track.
 */
package com.mivorio.dev130378.app295280;

import android.widget.ScrollView;

final class Radio40971ScrollToPositionRunnable implements Runnable {
    final Radio40971 radio;
    final ScrollView scrollView;

    Radio40971ScrollToPositionRunnable( Radio40971 radio, ScrollView scrollView ) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        scrollView.scrollTo( 0, radio.trackInfoScrollY );
    }

}

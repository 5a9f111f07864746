/*
 * Scrolls the view to the activity's saved trackInfoScrollY with x fixed at 0, restoring the
 * vertical position rather than scrolling to the end.
 */
package com.mivorio.dev130378.app295280;

import android.widget.ScrollView;

final class ScrollToEnd implements Runnable {
    private final Radio70144 radio;
    private final ScrollView view;

    ScrollToEnd(Radio70144 radio, ScrollView view) {
        this.radio = radio;
        this.view = view;
    }

    @Override
    public final void run() {
        view.scrollTo(0, radio.trackInfoScrollY);
    }
}

/*
 * Runnable, posted with a ScrollView, that scrolls it back to the vertical offset held in the
 * radio's trackInfoScrollY, read when it runs.
 */
package com.mivorio.dev130378.app295280;

import android.widget.ScrollView;

final class ScrollToBottomRunnable implements Runnable
{

    ScrollToBottomRunnable(Radio70145 radio70145, ScrollView scrollview)
    {
        radio = radio70145;
        scrollView = scrollview;
    }

    @Override
    public final void run()
    {
        // Restores the saved vertical offset. Horizontal scroll is always 0.
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }

    private final Radio70145 radio;
    private final ScrollView scrollView;
}

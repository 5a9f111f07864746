package com.mivorio.dev130378.app295280;

import android.widget.ScrollView;

final class ScrollToRunnable2 implements Runnable
{

    ScrollToRunnable2(Radio70149 radio70149, ScrollView scrollview)
    {
        radio = radio70149;
        scrollView = scrollview;
    }

    @Override
    public final void run()
    {
        // Restores the saved vertical offset. Horizontal scroll is always 0.
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }

    private final Radio70149 radio;
    private final ScrollView scrollView;
}

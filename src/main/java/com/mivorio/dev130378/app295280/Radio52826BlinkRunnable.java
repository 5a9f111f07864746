/*
 * Toggles the Radio52826 screen's current-time view between visible and invisible on each run,
 * flipping the shared showTimeNext flag so that runs alternate; it does nothing while that view is
 * null.
 */
package com.mivorio.dev130378.app295280;

import android.view.View;

final class Radio52826BlinkRunnable implements Runnable {

    final Radio52826 radio;

    Radio52826BlinkRunnable(Radio52826 parent) {
        radio = parent;
    }

    public void run()
    {
        if(radio.currentTimeView != null)
        {
            if(radio.showTimeNext)
                radio.currentTimeView.setVisibility(View.VISIBLE);
            else
                radio.currentTimeView.setVisibility(View.INVISIBLE);
            radio.showTimeNext = !radio.showTimeNext;
        }
    }
}

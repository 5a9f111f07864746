package com.mivorio.dev130378.app295280;

import android.view.View;

/**
 * Blinks currentTimeView. Each run flips showTimeNext and shows the view only when the flag
 * was true.
 */
final class Radio52827BlinkRunnable implements Runnable {
    private final Radio52827 radio;

    Radio52827BlinkRunnable(Radio52827 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        // Without the view, nothing happens and the flag is left unchanged.
        if (radio.currentTimeView != null) {
            // Toggle visibility on each run
            int visibility = radio.showTimeNext ? 
                    View.VISIBLE : View.INVISIBLE;
            radio.currentTimeView.setVisibility(visibility);
            
            radio.showTimeNext = !radio.showTimeNext;
        }
    }
}

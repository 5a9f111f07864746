package com.mivorio.dev130378.app295280;

import android.view.View;

/**
 * Blinks timeCurrentView. Each run flips showTimeNext and shows the view only when the flag was
 * true.
 */
final class Radio52828BlinkRunnable implements Runnable {
    private final Radio52828 radio;

    Radio52828BlinkRunnable(Radio52828 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        // Without the view, nothing happens and the flag is left unchanged.
        if (radio.timeCurrentView != null) {
            int visibility = radio.showTimeNext ? 
                           View.VISIBLE : 
                           View.INVISIBLE;
            radio.timeCurrentView.setVisibility(visibility);
            
            radio.showTimeNext = !radio.showTimeNext;
        }
    }
}

/*
 * Flips the visibility of the Radio40971 current-time view on each run, so posting it repeatedly
 * makes the view blink; showTimeNext, shared with the screen, holds the state for the next run.
 */
package com.mivorio.dev130378.app295280;

import android.view.View;

final class BlinkIndicatorRunnable implements Runnable {
    final Radio40971 radio;

    BlinkIndicatorRunnable( Radio40971 radio ) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if( radio.currentTimeView != null ) {
            // Toggle the view's visibility so it blinks
            if( radio.showTimeNext ) {
                radio.currentTimeView.setVisibility( View.VISIBLE );
            } else {
                radio.currentTimeView.setVisibility( View.INVISIBLE );
            }
            // Flipping after each run alternates visible and invisible; with no view the flag
            // stays as it is.
            radio.showTimeNext = !radio.showTimeNext;
        }
    }

}

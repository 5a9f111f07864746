package com.mivorio.dev130378.app295280;

import android.view.View;

/**
 * Each run switches timeCurrentView between visible and invisible. showTimeNext holds which
 * one comes next.
 */
final class Radio70143BlinkRunnable implements Runnable {

    final Radio70143 radio;

    Radio70143BlinkRunnable(final Radio70143 trackinfo) {
        radio = trackinfo;
    }

    @Override
    public final void run() {
        // While the view is missing, the flag is not toggled either.
        if (radio.timeCurrentView == null) {
            return;
        }
        if (radio.showTimeNext) {
            radio.timeCurrentView.setVisibility(View.VISIBLE);
        } else {
            radio.timeCurrentView.setVisibility(View.INVISIBLE);
        }
        radio.showTimeNext = !radio.showTimeNext;
    }
}

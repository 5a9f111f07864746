package com.mivorio.dev130378.app295280;

import android.view.View;

final class ToggleVisibilityRunnable implements Runnable {
    final Radio70151 radio;

    ToggleVisibilityRunnable(Radio70151 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        // Each run flips showTimeNext: true shows the time view, false hides it. With no view,
        // nothing flips.
        if (radio.timeView != null) {
            if (radio.showTimeNext) {
                radio.timeView.setVisibility(View.VISIBLE);
            } else {
                radio.timeView.setVisibility(View.INVISIBLE);
            }
            radio.showTimeNext = (!radio.showTimeNext);
        }
    }
}

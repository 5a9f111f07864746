/*
 * Toggles the current-time label on each run; nothing here reposts it, so the caller schedules the
 * repeats.
 */
package com.mivorio.dev130378.app295280;

import android.view.View;

final class Radio70150BlinkRunnable implements Runnable
{
    final Radio70150 radio;

    Radio70150BlinkRunnable(Radio70150 radio) {
	this.radio = radio;
    }

    @Override
    public final void run() {
	// Without the view the flag is left as is, so the next visible state is unchanged.
	if(radio.currentTimeView != null) {
	    // Each run switches between VISIBLE and INVISIBLE.
	    if(radio.showTimeNext)
		radio.currentTimeView.setVisibility(View.VISIBLE);
	    else
		radio.currentTimeView.setVisibility(View.INVISIBLE);
	    radio.showTimeNext = !radio.showTimeNext;
	}
    }
}

package com.mivorio.dev130378.app295280;

import android.view.View;

final class BlinkCallback implements Runnable
{
    final Radio70145 radio;

    BlinkCallback(Radio70145 radio) {
	this.radio = radio;
    }

    @Override
    public final void run() {
	if(radio.timeCurrentView != null) {
	    // Each run switches between VISIBLE and INVISIBLE, so repeated posts make the time
	    // view blink.
	    if(radio.showTimeNext)
		radio.timeCurrentView.setVisibility(View.VISIBLE);
	    else
		radio.timeCurrentView.setVisibility(View.INVISIBLE);
	    radio.showTimeNext = !radio.showTimeNext;
	}
    }
}

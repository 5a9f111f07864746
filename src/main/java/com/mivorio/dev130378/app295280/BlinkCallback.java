package com.mivorio.dev130378.app295280;

final class BlinkCallback implements Runnable
{
    final Radio70145 radio;

    BlinkCallback(Radio70145 radio) {
	this.radio = radio;
    }

    @Override
    public final void run() {
	if(radio.timeCurrentView != null) {
	    // Each run switches between VISIBLE (0) and INVISIBLE (4), so repeated posts make the time
	    // view blink.
	    if(radio.downloadEnabled)
		radio.timeCurrentView.setVisibility(0);
	    else
		radio.timeCurrentView.setVisibility(4);
	    radio.downloadEnabled = !radio.downloadEnabled;
	}
    }
}

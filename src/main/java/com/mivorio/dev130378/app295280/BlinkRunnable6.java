package com.mivorio.dev130378.app295280;

final class BlinkRunnable6 implements Runnable
{
    final Radio70149 radio;

    BlinkRunnable6(Radio70149 radio) {
	this.radio = radio;
    }

    @Override
    public final void run() {
	if(radio.currentTimeView != null) {
	    // Each run switches between VISIBLE (0) and INVISIBLE (4), so repeated posts make the time
	    // view blink.
	    if(radio.blinkVisible)
		radio.currentTimeView.setVisibility(0);
	    else
		radio.currentTimeView.setVisibility(4);
	    radio.blinkVisible = !radio.blinkVisible;
	}
    }
}

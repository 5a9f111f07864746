package com.mivorio.dev130378.app295280;

final class BlinkRunnableAlt3 implements Runnable
{
    final Radio70150 radio;

    BlinkRunnableAlt3(Radio70150 radio) {
	this.radio = radio;
    }

    @Override
    public final void run() {
	if(radio.currentTimeView != null) {
	    // fallbackEnabled serves as the blink toggle. Each run switches between VISIBLE (0) and
	    // INVISIBLE (4).
	    if(radio.fallbackEnabled)
		radio.currentTimeView.setVisibility(0);
	    else
		radio.currentTimeView.setVisibility(4);
	    radio.fallbackEnabled = !radio.fallbackEnabled;
	}
    }
}

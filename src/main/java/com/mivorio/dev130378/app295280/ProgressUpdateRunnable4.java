package com.mivorio.dev130378.app295280;

final class ProgressUpdateRunnable4 implements Runnable
{
    final Radio70149 radio;

    ProgressUpdateRunnable4(Radio70149 radio) {
	this.radio = radio;
    }

    @Override
    public final void run() {
	if(radio.audioService != null) {
	    if(radio.seekBar != null) {
		int i = radio.audioService.getPosition();
		// A position of -1 means none is known. The bar still receives -1 and the label shows
		// "0:00".
		if(i != -1) {
		    radio.seekBar.setProgress(i);
		    Radio70149.access$6300(radio, Radio70149.access$2800(i));
		} else {
		    radio.seekBar.setProgress(i);
		    Radio70149.access$6300(radio, "0:00");
		}
		// It reposts itself every second only while playing, so pausing ends the loop.
		if(radio.audioService.isPlaying())
		    radio.seekBar.postDelayed(radio.positionUpdater, 1000L);
	    } else {
		// Without a seek bar only the time label updates, and the repost goes through
		// currentTimeView.
		Radio70149 radio70149 = radio;
		Radio70149.access$3800();
		int j = radio.audioService.getPosition();
		if(j != -1)
		    Radio70149.access$6300(radio, Radio70149.access$2800(j));
		else
		    Radio70149.access$6300(radio, "0:00");
		if(radio.audioService.isPlaying())
		    radio.currentTimeView.postDelayed(radio.positionUpdater, 1000L);
	    }
	}
    }
}

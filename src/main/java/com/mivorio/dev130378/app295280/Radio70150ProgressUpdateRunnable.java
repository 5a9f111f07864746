/*
 * Updates the Radio70150 position display once, and only when audioService is set. It writes the
 * position to the seek bar, if present, and as formatted text to the time view. While the service
 * is playing, radio.positionUpdater is posted again 1000 ms later on the seek bar or else on
 * currentTimeView.
 */
package com.mivorio.dev130378.app295280;

final class Radio70150ProgressUpdateRunnable implements Runnable
{
    final Radio70150 radio;

    Radio70150ProgressUpdateRunnable(Radio70150 radio) {
	this.radio = radio;
    }

    @Override
    public final void run() {
	if(radio.audioService != null) {
	    if(radio.seekBar != null) {
		int i = radio.audioService.getPosition();
		// A position of -1 becomes the text 0:00, while the seek bar gets -1 unchanged.
		if(i != -1) {
		    radio.seekBar.setProgress(i);
		    radio.setTimeText(TimeFormatter.format(i));
		} else {
		    radio.seekBar.setProgress(i);
		    radio.setTimeText("0:00");
		}
		// After playback stops nothing is re-posted, so the refresh chain ends with this run.
		if(radio.audioService.isPlaying())
		    radio.seekBar.postDelayed(radio.positionUpdater, 1000L);
	    } else {
		int j = radio.audioService.getPosition();
		if(j != -1)
		    radio.setTimeText(TimeFormatter.format(j));
		else
		    radio.setTimeText("0:00");
		if(radio.audioService.isPlaying())
		    radio.currentTimeView.postDelayed(radio.positionUpdater, 1000L);
	    }
	}
    }
}

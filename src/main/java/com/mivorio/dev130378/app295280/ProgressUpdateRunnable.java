/*
 * Shows the service's playback position as time text, and on the seek bar when one exists, then
 * reposts the activity's timeUpdater one second later while playback continues. Nothing happens
 * without a service.
 */
package com.mivorio.dev130378.app295280;

final class ProgressUpdateRunnable implements Runnable {
    private final Radio52827 radio;

    ProgressUpdateRunnable(Radio52827 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (radio.audioService != null) {
            if (radio.seekBar != null) {
                int result = radio.audioService.getPosition();
                // A position of -1 means none is known: the seek bar still receives -1, but the
                // text shows 0:00.
                if (result != -1) {
                    radio.seekBar.setProgress(result);
                    radio.setCurrentTimeText(TimeFormatter.format(result));
                } else {
                    radio.seekBar.setProgress(result);
                    radio.setCurrentTimeText("0:00");
                }

                if (radio.audioService.isPlaying()) {
                    // No repost once playback stops, so updates end until timeUpdater is posted
                    // again.
                    radio.seekBar.postDelayed(radio.timeUpdater, 1000L);
                }
            } else {

                // Without a seek bar, the time view's own handler carries the repost.
                int result = radio.audioService.getPosition();
                if (result != -1) {
                    radio.setCurrentTimeText(TimeFormatter.format(result));
                } else {
                    radio.setCurrentTimeText("0:00");
                }

                if (radio.audioService.isPlaying()) {
                    radio.currentTimeView.postDelayed(radio.timeUpdater, 1000L);
                }
            }
        }
    }
}

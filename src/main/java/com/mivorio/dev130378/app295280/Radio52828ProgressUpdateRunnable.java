/*
 * Shows the playback position as elapsed-time text, and on the seek bar when there is one. It
 * reposts radio.positionUpdater every second while the service is playing, so the chain stops once
 * playback stops.
 */
package com.mivorio.dev130378.app295280;

final class Radio52828ProgressUpdateRunnable implements Runnable {
    private final Radio52828 radio;

    Radio52828ProgressUpdateRunnable(Radio52828 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (radio.audioService != null) {
            if (radio.seekBar != null) {
                int result = radio.audioService.getPosition();
                // A position of -1 shows 0:00, while the seek bar still receives the raw -1.
                if (result != -1) {
                    radio.seekBar.setProgress(result);
                    radio.setTimeText(TimeFormatter.format(result));
                } else {
                    radio.seekBar.setProgress(result);
                    radio.setTimeText("0:00");
                }

                if (radio.audioService.isPlaying()) {
                    radio.seekBar.postDelayed(radio.positionUpdater, 1000L);
                }
            } else {

                // Without a seek bar, timeCurrentView carries the repost, so it must be non-null
                // whenever the service is playing.
                int result = radio.audioService.getPosition();
                if (result != -1) {
                    radio.setTimeText(TimeFormatter.format(result));
                } else {
                    radio.setTimeText("0:00");
                }

                if (radio.audioService.isPlaying()) {
                    radio.timeCurrentView.postDelayed(radio.positionUpdater, 1000L);
                }
            }
        }
    }
}

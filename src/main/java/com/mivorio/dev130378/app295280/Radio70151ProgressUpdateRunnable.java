/*
 * Shows the elapsed time from the audio service's position, and moves the seek bar if there is
 * one, then posts itself again every second for as long as the service plays.
 */
package com.mivorio.dev130378.app295280;

final class Radio70151ProgressUpdateRunnable implements Runnable {
    final Radio70151 radio;

    Radio70151ProgressUpdateRunnable(Radio70151 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        Radio70151 activity = this.radio;
        // Before the service is bound nothing is updated and nothing is reposted, so the loop
        // ends.
        if (radio.audioService != null) {
            if (radio.seekBar != null) {
                int position = radio.audioService.getPosition();
                // A position of -1 shows 0:00. Any other position is formatted as m:ss, so 62500
                // ms gives 62 s, which shows as 1:02.
                if (position != -1) {
                    radio.seekBar.setProgress(position);
                    activity.setTimeText(TimeFormatter.format(position));
                } else {
                    radio.seekBar.setProgress(position);
                    activity.setTimeText("0:00");
                }
                if (radio.audioService.isPlaying()) {
                    // The runnable reposts only while the service plays, so pause or stop ends the
                    // loop, and positionUpdater must be posted from elsewhere to start it again.
                    radio.seekBar.postDelayed(radio.positionUpdater, 1000L);
                }
            } else {
                int position = radio.audioService.getPosition();
                if (position != -1) {
                    activity.setTimeText(TimeFormatter.format(position));
                } else {
                    activity.setTimeText("0:00");
                }
                if (radio.audioService.isPlaying()) {
                    // Without a seek bar, the time view carries the repost instead.
                    radio.timeView.postDelayed(radio.positionUpdater, 1000L);
                }
            }
        }
    }
}

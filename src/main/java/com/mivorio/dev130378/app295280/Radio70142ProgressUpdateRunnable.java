/*
 * Refreshes the playback time shown on a Radio70142 screen from the audio service. While audio is
 * playing, it reposts the screen's progressUpdater one second later, so the refresh repeats once a
 * second.
 */
package com.mivorio.dev130378.app295280;

final class Radio70142ProgressUpdateRunnable implements Runnable {
  final Radio70142 radio;

  Radio70142ProgressUpdateRunnable(Radio70142 act) {
    radio = act;
  }

  @Override
  public final void run() {
    if (radio.audioService == null) return;
    if (radio.seekBar != null) {
      int position = radio.audioService.getPosition();
      // A position of -1 shows 0:00, and the seek bar is still given -1.
      if (position != -1) {
        radio.seekBar.setProgress(position);
        radio.setTimeText(TimeFormatter.format(position));
      } else {
        radio.seekBar.setProgress(position);
        radio.setTimeText("0:00");
      }
      if (radio.audioService.isPlaying()) {
        // The loop continues only while isPlaying is true. Once playback stops, nothing reposts
        // it, so a new run has to be posted to restart it.
        radio.seekBar.postDelayed(radio.progressUpdater, 1000L);
      }
    } else {
      int position = radio.audioService.getPosition();
      if (position != -1) {
        radio.setTimeText(TimeFormatter.format(position));
      } else {
        radio.setTimeText("0:00");
      }
      if (radio.audioService.isPlaying()) {
        radio.currentTimeText.postDelayed(radio.progressUpdater, 1000L);
      }
    }
  }
}

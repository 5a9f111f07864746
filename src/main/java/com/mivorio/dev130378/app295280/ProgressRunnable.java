/*
 * Refreshes playback progress on the Radio52825 screen from the audio service. It sets the seek
 * bar, if there is one, and the current-time text. While the service reports playing, it reposts
 * the screen's timeUpdateRunnable after one second, so updates stop once playback stops or the
 * service is null.
 */
package com.mivorio.dev130378.app295280;

final class ProgressRunnable implements Runnable {

    final Radio52825 radio;

    ProgressRunnable(Radio52825 parent) {
        radio = parent;
    }

    public void run()
    {
        if(radio.audioService != null)
        {
            if(radio.seekBar != null)
            {
                int i = radio.audioService.getPosition();
                // A position of -1 is shown as 0:00 instead of being formatted; the seek bar still
                // receives -1.
                if(i != -1)
                {
                    radio.seekBar.setProgress(i);
                    radio.setCurrentTimeText(TimeFormatter.format(i));
                } else
                {
                    radio.seekBar.setProgress(i);
                    radio.setCurrentTimeText("0:00");
                }
                if(radio.audioService.isPlaying())
                    radio.seekBar.postDelayed(radio.timeUpdateRunnable, 1000L);
            } else
            {
                // Without a seek bar only the text is updated, and the repost goes through
                // currentTimeView, which must then be non-null while playing.
                int j = radio.audioService.getPosition();
                if(j != -1)
                    radio.setCurrentTimeText(TimeFormatter.format(j));
                else
                    radio.setCurrentTimeText("0:00");
                if(radio.audioService.isPlaying())
                    radio.currentTimeView.postDelayed(radio.timeUpdateRunnable, 1000L);
            }
        }
    }
}

/*
 * Refreshes playback progress on the Radio52826 screen from the audio service. It sets the seek
 * bar, if there is one, and the current-time text. While the service reports playing, it reposts
 * the screen's timeUpdateRunnable after one second, so updates stop once playback stops or the
 * service is null.
 */
package com.mivorio.dev130378.app295280;

final class Radio52826ProgressRunnable implements Runnable {

    final Radio52826 radio;

    Radio52826ProgressRunnable(Radio52826 parent) {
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
                    Radio52826.setCurrentTimeText(radio, Radio52826.formatTime(i));
                } else
                {
                    radio.seekBar.setProgress(i);
                    Radio52826.setCurrentTimeText(radio, "0:00");
                }
                if(radio.audioService.isPlaying())
                    radio.seekBar.postDelayed(radio.timeUpdateRunnable, 1000L);
            } else
            {
                // Without a seek bar the playback state is updated first, and the repost goes
                // through currentTimeView, which must then be non-null while playing.
                Radio52826.updatePlaybackState();
                int j = radio.audioService.getPosition();
                if(j != -1)
                    Radio52826.setCurrentTimeText(radio, Radio52826.formatTime(j));
                else
                    Radio52826.setCurrentTimeText(radio, "0:00");
                if(radio.audioService.isPlaying())
                    radio.currentTimeView.postDelayed(radio.timeUpdateRunnable, 1000L);
            }
        }
    }
}

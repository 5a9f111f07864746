/*
 * Refreshes the Radio70146 playback position once from its audio service, and does nothing while
 * audioService is null. The position goes to the seek bar when there is one and, formatted by
 * TimeFormatter, to the time text. While the service reports playing, radio.timeTicker is posted
 * again 1000 ms later, on the seek bar or, without one, on timeCurrentView.
 */
package com.mivorio.dev130378.app295280;

final class Radio70146ProgressUpdateRunnable
  implements Runnable
{
  final Radio70146 radio;
  
  Radio70146ProgressUpdateRunnable(Radio70146 paramRadio70146)
  {
    radio = paramRadio70146;
  }
  
  @Override
  public void run()
  {
    if (radio.audioService != null)
    {
      boolean bool;
      if (radio.seekBar != null)
      {
        int i = radio.audioService.getPosition();
        // A position of -1 is shown as the text 0:00, while the seek bar is still given -1 as it
        // is.
        if (i != -1)
        {
          radio.seekBar.setProgress(i);
          radio.setTimeText(TimeFormatter.format(i));
        }
        else
        {
          radio.seekBar.setProgress(i);
          radio.setTimeText("0:00");
        }
        // When the service is not playing nothing is re-posted, so the one-second refresh chain
        // stops at this run.
        bool = radio.audioService.isPlaying();
        if (bool) {
          radio.seekBar.postDelayed(radio.timeTicker, 1000L);
        }
      }
      else
      {
        int i = radio.audioService.getPosition();
        if (i != -1) {
          radio.setTimeText(TimeFormatter.format(i));
        } else {
          radio.setTimeText("0:00");
        }
        bool = radio.audioService.isPlaying();
        if (bool) {
          radio.timeCurrentView.postDelayed(radio.timeTicker, 1000L);
        }
      }
    }
  }
}

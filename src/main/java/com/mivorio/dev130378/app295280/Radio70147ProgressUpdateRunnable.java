/*
 * Refreshes the Radio70147 playback position once from its audio service, and skips everything
 * while audioService is null. The position goes to the seek bar, if present, and as formatted text
 * to the time view. While playing, radio.myProgressTicker is posted again 1000 ms later, on the
 * seek bar or else on mTimeView.
 */
package com.mivorio.dev130378.app295280;

final class Radio70147ProgressUpdateRunnable
  implements Runnable
{
  final Radio70147 radio;
  
  Radio70147ProgressUpdateRunnable(Radio70147 paramRadio70147)
  {
    radio = paramRadio70147;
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
        // -1 from getPosition is displayed as 0:00, but the seek bar still receives -1.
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
        // Nothing is posted once playback stops, which ends the one-second refresh chain.
        bool = radio.audioService.isPlaying();
        if (bool) {
          radio.seekBar.postDelayed(radio.myProgressTicker, 1000L);
        }
      }
      else
      {
        int i = radio.audioService.getPosition();
        if (i != -1)
        {
          radio.setTimeText(TimeFormatter.format(i));
        }
        else
        {
          radio.setTimeText("0:00");
        }
        bool = radio.audioService.isPlaying();
        if (bool) {
          radio.mTimeView.postDelayed(radio.myProgressTicker, 1000L);
        }
      }
    }
  }
}

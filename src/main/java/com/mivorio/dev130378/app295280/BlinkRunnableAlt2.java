package com.mivorio.dev130378.app295280;

final class BlinkRunnableAlt2
  implements Runnable
{
  final Radio70147 radio;
  
  BlinkRunnableAlt2(Radio70147 paramRadio70147)
  {
    radio = paramRadio70147;
  }
  
  @Override
  public void run()
  {
    if (radio.mTimeView != null)
    {
      // offlineEnabled flips on every run, so repeated runs alternate the view between VISIBLE (0)
      // and INVISIBLE (4).
      if (radio.mOfflineEnabled) {
        radio.mTimeView.setVisibility(0);
      } else {
        radio.mTimeView.setVisibility(4);
      }
      radio.mOfflineEnabled = !radio.mOfflineEnabled;
    }
  }
}

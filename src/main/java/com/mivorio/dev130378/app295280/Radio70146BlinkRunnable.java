package com.mivorio.dev130378.app295280;

import android.view.View;

final class Radio70146BlinkRunnable
  implements Runnable
{
  final Radio70146 radio;
  
  Radio70146BlinkRunnable(Radio70146 paramRadio70146)
  {
    radio = paramRadio70146;
  }
  
  @Override
  public void run()
  {
    if (radio.timeCurrentView != null)
    {
      // showTimeNext flips on every run, so repeated runs alternate the view between VISIBLE and
      // INVISIBLE, which keeps its layout space.
      if (radio.showTimeNext) {
        radio.timeCurrentView.setVisibility(View.VISIBLE);
      } else {
        radio.timeCurrentView.setVisibility(View.INVISIBLE);
      }
      radio.showTimeNext = !radio.showTimeNext;
    }
  }
}

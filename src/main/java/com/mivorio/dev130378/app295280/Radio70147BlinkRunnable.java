package com.mivorio.dev130378.app295280;

import android.view.View;

final class Radio70147BlinkRunnable
  implements Runnable
{
  final Radio70147 radio;
  
  Radio70147BlinkRunnable(Radio70147 paramRadio70147)
  {
    radio = paramRadio70147;
  }
  
  @Override
  public void run()
  {
    if (radio.mTimeView != null)
    {
      // showTimeNext flips on every run, so repeated runs alternate the view between VISIBLE
      // and INVISIBLE.
      if (radio.showTimeNext) {
        radio.mTimeView.setVisibility(View.VISIBLE);
      } else {
        radio.mTimeView.setVisibility(View.INVISIBLE);
      }
      radio.showTimeNext = !radio.showTimeNext;
    }
  }
}

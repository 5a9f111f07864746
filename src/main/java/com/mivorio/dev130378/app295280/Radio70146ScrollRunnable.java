/*
 * Scrolls the given ScrollView to x 0 and the vertical offset in radio.trackInfoScrollY, read when
 * run executes rather than when the runnable is built.
 */
package com.mivorio.dev130378.app295280;

import android.widget.ScrollView;

final class Radio70146ScrollRunnable
  implements Runnable
{
  final Radio70146 radio;
  final ScrollView view;
  
  Radio70146ScrollRunnable(Radio70146 paramRadio70146, ScrollView paramScrollView)
  {
    radio = paramRadio70146;
    view = paramScrollView;
  }
  
  @Override
  public void run()
  {
    view.scrollTo(0, radio.trackInfoScrollY);
  }
}

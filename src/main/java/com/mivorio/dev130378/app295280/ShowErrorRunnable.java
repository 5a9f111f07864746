/*
 * Removes dialog 3, then shows a long toast with the unable_to_get_track_info string, using the
 * activity as context.
 */
package com.mivorio.dev130378.app295280;

import android.widget.Toast;

final class ShowErrorRunnable
  implements Runnable
{
  final Radio70146 radio;
  
  ShowErrorRunnable(Radio70146 paramRadio70146)
  {
    radio = paramRadio70146;
  }
  
  @Override
  public void run()
  {
    radio.removeDialog(3);
    Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}

/*
 * Resets the holder's radio and then refreshes it, in that order.
 */
package com.mivorio.dev130378.app295280;

final class RefreshRunnable
  implements Runnable
{
  final RadioHolder holder;
  
  RefreshRunnable(RadioHolder paramRadioHolder)
  {
    holder = paramRadioHolder;
  }
  
  @Override
  public void run()
  {
    holder.radio.reset();
    holder.radio.refresh();
  }
}

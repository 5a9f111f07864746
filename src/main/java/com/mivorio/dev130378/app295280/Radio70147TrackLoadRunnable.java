/*
 * Shows the Radio70147 track-info dialog for one item and its StreamMetadata. It removes dialog 3,
 * passes both to setTrackInfo, resets the scroll offset, shows dialog 2, and makes the item's
 * title the track title.
 */
package com.mivorio.dev130378.app295280;

final class Radio70147TrackLoadRunnable
  implements Runnable
{
  final AudioItem item;
  final StreamMetadata result;
  final Radio70147 radio;
  
  Radio70147TrackLoadRunnable(Radio70147 paramRadio70147, AudioItem paramAudioItem, StreamMetadata paramStreamMetadata)
  {
    radio = paramRadio70147;
    item = paramAudioItem;
    result = paramStreamMetadata;
  }
  
  @Override
  public void run()
  {
    radio.removeDialog(3);
    radio.setTrackInfo(item, result);
    radio.trackInfoScrollY = 0;
    radio.mShowingTrackInfo = true;
    radio.showDialog(2);
    radio.setTrackTitle(item.getTitle());
  }
}

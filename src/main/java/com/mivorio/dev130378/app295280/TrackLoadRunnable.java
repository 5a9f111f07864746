package com.mivorio.dev130378.app295280;

final class TrackLoadRunnable
  implements Runnable
{
  final AudioItem item;
  final StreamMetadata result;
  final Radio70146 radio;
  
  TrackLoadRunnable(Radio70146 radio, AudioItem paramAudioItem, StreamMetadata paramStreamMetadata)
  {
    this.radio = radio;
    item = paramAudioItem;
    result = paramStreamMetadata;
  }
  
  @Override
  public void run()
  {
    // Dialog 3 is removed before the info is filled in and dialog 2 is shown. The title is applied
    // last, from the item's title.
    radio.removeDialog(3);
    radio.showTrackInfo(item, result);
    radio.trackInfoScrollY = 0;
    radio.showingTrackInfo = true;
    radio.showDialog(2);
    radio.setTrackTitle(item.getTitle());
  }
}

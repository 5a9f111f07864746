package com.mivorio.dev130378.app295280;

final class TrackInfoRunnable3
  implements Runnable
{
  final AudioItem item;
  final Radio70146 radio;
  
  TrackInfoRunnable3(Radio70146 paramRadio70146, AudioItem paramAudioItem)
  {
    radio = paramRadio70146;
    item = paramAudioItem;
  }
  
  @Override
  public void run()
  {
    // This shows the item's title and source only; every other field is set to an empty string.
    radio.removeDialog(3);
    Radio70146.resetTrackInfo(radio);
    Radio70146.stopTrackInfoUpdates(radio);
    radio.trackInfoTitle = item.getTitle();
    radio.trackInfoArtist = "";
    radio.trackInfoAlbum = "";
    radio.trackInfoYear = "";
    radio.trackInfoShoutcast = "";
    radio.trackInfoSource = item.getSource();
    Radio70146.refreshTrackInfoView(radio);
    radio.showingTrackInfo = true;
    radio.showDialog(2);
  }
}

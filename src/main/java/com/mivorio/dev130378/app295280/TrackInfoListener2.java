package com.mivorio.dev130378.app295280;

final class TrackInfoListener2
  implements TrackInfoListener
{
  final AudioItem item;
  final Radio70146 radio;
  
  TrackInfoListener2(Radio70146 paramRadio70146, AudioItem paramAudioItem)
  {
    radio = paramRadio70146;
    item = paramAudioItem;
  }
  
  @Override
  public void onInfoReceived(TrackMetadata paramTrackMetadata)
  {
    // The progress dialog 3 is removed before the info is rebuilt.
    radio.removeDialog(3);
    Radio70146.resetTrackInfo(radio);
    radio.trackInfoTitle = item.getTitle();
    // Null metadata leaves artist, album and year empty rather than keeping earlier values.
    if (paramTrackMetadata != null)
    {
      radio.trackInfoArtist = paramTrackMetadata.getArtist();
      radio.trackInfoAlbum = paramTrackMetadata.getAlbum();
      radio.trackInfoYear = paramTrackMetadata.getYear();
    }
    else
    {
      radio.trackInfoArtist = "";
      radio.trackInfoAlbum = "";
      radio.trackInfoYear = "";
    }
    radio.trackInfoShoutcast = "";
    radio.trackInfoSource = item.getSource();
    Radio70146.refreshTrackInfoView(radio);
    radio.showingTrackInfo = true;
    // Updates are stopped before dialog 2 is shown.
    Radio70146.stopTrackInfoUpdates(radio);
    radio.showDialog(2);
  }
}

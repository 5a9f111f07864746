/*
 * Takes the metadata looked up for one AudioItem, fills the Radio70146 track-info fields from it,
 * then removes dialog 3 and shows dialog 2.
 */
package com.mivorio.dev130378.app295280;

final class Radio70146TrackInfoListener
  implements TrackInfoListener
{
  final AudioItem item;
  final Radio70146 radio;
  
  Radio70146TrackInfoListener(Radio70146 paramRadio70146, AudioItem paramAudioItem)
  {
    radio = paramRadio70146;
    item = paramAudioItem;
  }
  
  @Override
  public void onTrackInfo(TrackMetadata paramTrackMetadata)
  {
    radio.removeDialog(3);
    radio.pendingTrackInfoItem = null;
    radio.trackInfoTitle = item.getTitle();
    // Null metadata leaves artist, album and year as empty strings. Title and description always
    // come from the item, and the Shoutcast field is always blanked.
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
    radio.trackInfoDescription = item.getDescription();
    // The scroll offset goes back to 0, and both pending fields are null before showDialog(2)
    // runs.
    radio.trackInfoScrollY = 0;
    radio.showingTrackInfo = true;
    radio.pendingTrackInfoTask = null;
    radio.showDialog(2);
  }
}

/*
 * Shows the Radio70146 track-info dialog for an AudioItem with no metadata. It takes title and
 * description from the item, blanks artist, album, year and Shoutcast, clears the pending item and
 * task, and swaps dialog 3 for dialog 2.
 */
package com.mivorio.dev130378.app295280;

final class Radio70146TrackInfoRunnable
  implements Runnable
{
  final AudioItem item;
  final Radio70146 radio;
  
  Radio70146TrackInfoRunnable(Radio70146 paramRadio70146, AudioItem paramAudioItem)
  {
    radio = paramRadio70146;
    item = paramAudioItem;
  }
  
  @Override
  public void run()
  {
    radio.removeDialog(3);
    radio.pendingTrackInfoItem = null;
    radio.pendingTrackInfoTask = null;
    radio.trackInfoTitle = item.getTitle();
    radio.trackInfoArtist = "";
    radio.trackInfoAlbum = "";
    radio.trackInfoYear = "";
    radio.trackInfoShoutcast = "";
    radio.trackInfoDescription = item.getDescription();
    radio.trackInfoScrollY = 0;
    radio.showingTrackInfo = true;
    radio.showDialog(2);
  }
}

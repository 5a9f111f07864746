/*
 * Receives looked-up track metadata for an item, fills the radio's track-info fields, then removes
 * dialog 3 and shows dialog 2.
 */
package com.mivorio.dev130378.app295280;

final class Radio52828TrackInfoCallback implements TrackInfoListener {
  final Radio52828 radio;
  final AudioItem audioItem;

  Radio52828TrackInfoCallback(Radio52828 owner, AudioItem item) {
    radio = owner;
    audioItem = item;
  }

  @Override
  public final void onTrackInfo(TrackMetadata info) {
    radio.removeDialog(3);
    radio.pendingItem = null;
    radio.trackInfoTitle = audioItem.getTitle();
    // A null result blanks artist, album and year so earlier values do not carry over.
    if (info != null) {
      radio.trackInfoArtist = info.getArtist();
      radio.trackInfoAlbum = info.getAlbum();
      radio.trackInfoYear = info.getYear();
    } else {
      radio.trackInfoArtist = "";
      radio.trackInfoAlbum = "";
      radio.trackInfoYear = "";
    }
    radio.trackInfoShoutcast = "";
    radio.trackInfoDescription = audioItem.getDescription();
    radio.trackInfoScrollY = 0;
    radio.showingTrackInfo = true;
    // Clearing pendingItem and pendingTask as well leaves no lookup recorded as outstanding.
    radio.pendingTask = null;
    radio.showDialog(2);
  }
}

package com.mivorio.dev130378.app295280;

/**
 * Opens dialog 2 with only the item's title and genre; the other track info fields are set empty.
 */
final class ShowTrackRunnable implements Runnable {
  final Radio52828 radio;
  final AudioItem audioItem;

  ShowTrackRunnable(Radio52828 owner, AudioItem item) {
    radio = owner;
    audioItem = item;
  }

  @Override
  public final void run() {
    radio.removeDialog(3);
    Radio52828.clearLoadingState(radio);
    Radio52828.resetTrackInfo(radio);
    radio.trackInfoTitle = audioItem.getTitle();
    radio.trackInfoArtist = "";
    radio.trackInfoAlbum = "";
    radio.trackInfoYear = "";
    radio.trackInfoShoutcast = "";
    radio.trackInfoGenre = audioItem.getGenre();
    Radio52828.refreshTrackInfoViews(radio);
    radio.showingTrackInfo = true;
    radio.showDialog(2);
  }
}

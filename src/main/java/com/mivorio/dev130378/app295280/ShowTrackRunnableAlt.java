package com.mivorio.dev130378.app295280;

/**
 * Opens dialog 2 with only the item's title and genre; the other track info fields are set empty.
 */
final class ShowTrackRunnableAlt implements Runnable {
  final Radio70142 radio;
  final AudioItem audioItem;

  ShowTrackRunnableAlt(Radio70142 owner, AudioItem item) {
    radio = owner;
    audioItem = item;
  }

  @Override
  public final void run() {
    radio.removeDialog(3);
    Radio70142.clearLoadingState(radio);
    Radio70142.resetTrackInfo(radio);
    radio.trackInfoTitle = audioItem.getTitle();
    radio.trackInfoArtist = "";
    radio.trackInfoAlbum = "";
    radio.trackInfoYear = "";
    radio.trackInfoShoutcast = "";
    radio.trackInfoGenre = audioItem.getGenre();
    Radio70142.refreshTrackInfoViews(radio);
    radio.showingTrackInfo = true;
    radio.showDialog(2);
  }
}

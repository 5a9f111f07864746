/*
 * Clears the pending load state of a Radio70142 screen and opens dialog 2 for one audio item,
 * filled only from its title and description.
 */
package com.mivorio.dev130378.app295280;

final class Radio70142ShowTrackRunnable implements Runnable {
  final Radio70142 radio;
  final AudioItem audioItem;

  Radio70142ShowTrackRunnable(Radio70142 owner, AudioItem item) {
    radio = owner;
    audioItem = item;
  }

  @Override
  public final void run() {
    radio.removeDialog(3);
    radio.pendingItem = null;
    radio.pendingLoadTask = null;
    radio.trackInfoTitle = audioItem.getTitle();
    // Artist, album, year and shoutcast are blanked so that values from an earlier track do not
    // show.
    radio.trackInfoArtist = "";
    radio.trackInfoAlbum = "";
    radio.trackInfoYear = "";
    radio.trackInfoShoutcast = "";
    radio.trackInfoDescription = audioItem.getDescription();
    radio.trackInfoScrollY = 0;
    radio.showingTrackInfo = true;
    radio.showDialog(2);
  }
}

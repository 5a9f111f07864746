/*
 * Replaces dialog 3 with dialog 2 for an item without stream metadata. It clears the pending task
 * and item, takes the title and description from the item, blanks the other info fields and resets
 * the scroll to the top.
 */
package com.mivorio.dev130378.app295280;

final class Radio52828ShowTrackRunnable implements Runnable {
  final Radio52828 radio;
  final AudioItem audioItem;

  Radio52828ShowTrackRunnable(Radio52828 owner, AudioItem item) {
    radio = owner;
    audioItem = item;
  }

  @Override
  public final void run() {
    radio.removeDialog(3);
    radio.pendingItem = null;
    radio.pendingTask = null;
    radio.trackInfoTitle = audioItem.getTitle();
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

package com.mivorio.dev130378.app295280;

/**
 * Replaces dialog 3 with dialog 2 filled from the fetched stream metadata, then sets the title
 * from the item's title.
 */
final class PlaybackStartRunnable implements Runnable {
  final Radio70142 radio;
  final AudioItem audioItem;
  final StreamMetadata metadata;

  PlaybackStartRunnable(Radio70142 owner, AudioItem item, StreamMetadata meta) {
    radio = owner;
    audioItem = item;
    metadata = meta;
  }

  @Override
  public final void run() {
    radio.removeDialog(3);
    radio.setTrackInfo(audioItem, metadata);
    radio.trackInfoScrollY = 0;
    radio.showingTrackInfo = true;
    radio.showDialog(2);
    radio.setTrackTitle(audioItem.getTitle());
  }
}

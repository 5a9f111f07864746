package com.mivorio.dev130378.app295280;

/**
 * Shows track info built from stream metadata, swaps dialog 3 for dialog 2, then sets the title
 * from the item's title.
 */
final class TrackInfoRunnable implements Runnable {

    final Radio52826 radio;
    final AudioItem item;
    final StreamMetadata info;

    TrackInfoRunnable(Radio52826 parent, AudioItem audioitem, StreamMetadata streammetadata) {
        radio = parent;
        item = audioitem;
        info = streammetadata;
    }

    public void run()
    {
        radio.removeDialog(3);
        Radio52826.fillTrackInfo(radio, item, info);
        Radio52826.prepareTrackInfo(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
        String s = item.getTitle();
        Radio52826.setTrackTitle(radio, s);
    }
}

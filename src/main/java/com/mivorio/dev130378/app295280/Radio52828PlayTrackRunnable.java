/*
 * Shows an item together with its stream metadata by removing dialog 3, filling the fields through
 * setTrackInfo, showing dialog 2 and updating the track title.
 */
package com.mivorio.dev130378.app295280;

final class Radio52828PlayTrackRunnable implements Runnable {
    private final Radio52828 radio;
    private final AudioItem item;
    private final StreamMetadata info;

    Radio52828PlayTrackRunnable(Radio52828 radio, AudioItem item, StreamMetadata info) {
        this.radio = radio;
        this.item = item;
        this.info = info;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);

        // Apply all metadata
        Radio52828.setTrackInfo(radio, item, info);
        // Resetting the scroll offset makes the new info start at the top, not where earlier info
        // was left.
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
        radio.setTrackTitle(item.getTitle());
    }
}

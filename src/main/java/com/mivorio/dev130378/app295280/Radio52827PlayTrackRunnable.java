/*
 * Shows stream track info: removes dialog 3, stores the item's metadata, resets the scroll, flags
 * the info as showing, opens dialog 2 and sets the title.
 */
package com.mivorio.dev130378.app295280;

final class Radio52827PlayTrackRunnable implements Runnable {
    private final Radio52827 radio;
    private final AudioItem item;
    private final StreamMetadata info;

    Radio52827PlayTrackRunnable(Radio52827 radio, AudioItem item, StreamMetadata info) {
        this.radio = radio;
        this.item = item;
        this.info = info;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);

        // Apply all metadata
        radio.setStreamTrackInfo(item, info);
        // Reset so a newly shown dialog starts at the top, not at the previous item's scroll.
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
        radio.setTrackTitle(item.getTitle());
    }
}

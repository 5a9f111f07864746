package com.mivorio.dev130378.app295280;

/**
 * Shows stream metadata for an item in dialog 2, replacing dialog 3.
 */
final class RadioShowTrackRunnable implements Runnable {
    final Radio70151 radio;

    final AudioItem item;
    final StreamMetadata info;

    RadioShowTrackRunnable(Radio70151 radio, AudioItem item, StreamMetadata info) {
        this.radio = radio;
        this.item = item;
        this.info = info;
    }

    @Override
    public final void run() {
        Radio70151 activity = this.radio;
        activity.removeDialog(3);
        // Fields are filled before the scroll offset is reset, and the flag is set before
        // showDialog(2). The title then shows the item's title.
        Radio70151.applyTrackInfo(activity, this.item, this.info);
        activity.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        activity.showDialog(2);
        radio.setTitleText(this.item.getTitle());
    }
}

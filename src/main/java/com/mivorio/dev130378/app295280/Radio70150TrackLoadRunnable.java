/*
 * Shows the Radio70150 track-info dialog for an item with no metadata. It removes dialog 3, clears
 * pendingItem and infoTask, and takes the title from the item. It blanks artist, album, year and
 * Shoutcast, resets the scroll offset, then shows dialog 2.
 */
package com.mivorio.dev130378.app295280;

final class Radio70150TrackLoadRunnable implements Runnable {
    final Radio70150 radio;
    final AudioItem item;

    Radio70150TrackLoadRunnable(Radio70150 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run() {
        Radio70150 activity = this.radio;
        activity.removeDialog(3);
        activity.pendingItem = null;
        activity.infoTask = null;
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        // The description field receives the item's URL.
        radio.trackInfoDescription = item.getUrl();
        activity.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        activity.showDialog(2);
    }
}

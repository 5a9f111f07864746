/*
 * Shows dialog 2 for an item whose tags are not read: only the title and the url (as description)
 * are set, and artist, album, year and shoutcast are blank.
 */
package com.mivorio.dev130378.app295280;

final class Radio70151TrackLoadRunnable implements Runnable {
    final Radio70151 radio;
    final AudioItem item;

    Radio70151TrackLoadRunnable(Radio70151 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run() {
        Radio70151 activity = this.radio;
        // Dialog 3 is removed and the pending item and task are cleared before dialog 2 is shown,
        // so a later cancel finds no task to stop.
        activity.removeDialog(3);
        activity.pendingItem = null;
        activity.pendingTask = null;
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getUrl();
        activity.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        activity.showDialog(2);
    }
}

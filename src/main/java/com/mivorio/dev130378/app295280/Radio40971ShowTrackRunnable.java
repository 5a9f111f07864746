/*
 * Opens dialog 2 for an item without fetched metadata: dialog 3 is closed, the pending load is
 * forgotten, and only the title and description come from the item.
 */
package com.mivorio.dev130378.app295280;

final class Radio40971ShowTrackRunnable implements Runnable {
    final Radio40971 radio;
    final AudioItem item;

    Radio40971ShowTrackRunnable( Radio40971 radio, AudioItem item ) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run() {
        radio.removeDialog( 3 );
        radio.gettingTrackItem = null;
        radio.gettingTrackTask = null;
        radio.trackInfoTitle = item.getTitle();
        // These fields are emptied so that values from an earlier track don't carry over.
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog( 2 );
    }

}

/*
 * Fills the radio's track-info fields from the AudioItem alone, then removes dialog 3 and shows
 * dialog 2.
 */
package com.mivorio.dev130378.app295280;

final class Radio52827TrackInfoRunnable implements Runnable {
    private final Radio52827 radio;
    private final AudioItem item;

    Radio52827TrackInfoRunnable(Radio52827 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run() {
        // Clearing pendingTrackInfoItem and trackInfoLoader leaves no lookup recorded as
        // outstanding.
        radio.removeDialog(3);
        radio.pendingTrackInfoItem = null;
        radio.trackInfoLoader = null;

        radio.trackInfoTitle = item.getTitle();
        // Artist, album, year and shoutcast are blanked so values from an earlier track never
        // appear with this one.
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();

        // The info starts scrolled to the top.
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}

/*
 * Receives a loaded track's tags for one item, closes dialog 3, fills the activity's track-info
 * fields from the tags and the item, and opens dialog 2 to show them.
 */
package com.mivorio.dev130378.app295280;

final class Radio52827TrackInfoCallback implements TrackInfoListener {
    private final Radio52827 radio;
    private final AudioItem item;

    Radio52827TrackInfoCallback(Radio52827 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackMetadata info) {
        radio.removeDialog(3);
        radio.pendingTrackInfoItem = null;

        radio.trackInfoTitle = item.getTitle();

        // A null result still opens the dialog, with empty artist, album and year but the item's
        // title and description.
        if (info != null) {
            radio.trackInfoArtist = info.getArtist();
            radio.trackInfoAlbum = info.getAlbum();
            radio.trackInfoYear = info.getYear();
        } else {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }

        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();

        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;

        // Clearing the loader means a later cancel of the progress dialog finds nothing to cancel.
        radio.trackInfoLoader = null;
        radio.showDialog(2);
    }
}

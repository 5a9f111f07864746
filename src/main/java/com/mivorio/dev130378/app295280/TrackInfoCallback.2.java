package com.mivorio.dev130378.app295280;

/**
 * Fills the track info fields from the item and the loaded metadata, then shows dialog 2.
 */
final class TrackInfoCallback implements TrackInfoListener {
    private final Radio52827 radio;
    private final AudioItem item;

    TrackInfoCallback(Radio52827 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackMetadata info) {
        radio.removeDialog(3);
        radio.clearTrackInfoDisplay();

        radio.trackInfoTitle = item.c();

        // Null metadata still opens the dialog, with artist, album and year set to empty strings.
        if (info != null) {
            radio.trackInfoArtist = info.c();
            radio.trackInfoAlbum = info.d();
            radio.trackInfoYear = info.e();
        } else {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }

        radio.trackInfoShoutcast = "";
        radio.trackInfoStream = item.d();

        radio.prepareInfoDialog();
        radio.showingTrackInfo = true;

        radio.cancelTrackInfoLoad();
        radio.showDialog(2);
    }
}

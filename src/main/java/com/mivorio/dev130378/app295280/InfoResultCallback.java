package com.mivorio.dev130378.app295280;

/**
 * Fills the track info fields for one item from the lookup result and shows dialog 2.
 */
final class InfoResultCallback implements TrackInfoListener {

    final Radio70143 radio;
    final AudioItem item;

    InfoResultCallback(final Radio70143 trackinfo, final AudioItem ai) {
        radio = trackinfo;
        item = ai;
    }

    @Override
    public final void onInfo(final TrackMetadata metadata) {
        //remove progress dialog, show track info dialog
        radio.removeDialog(3);
        Radio70143.clearTrackInfo(radio);

        radio.trackInfoTitle = item.getTitle();
        // A null result still opens the dialog, with artist, album and year left blank.
        if (metadata != null) {
            radio.trackInfoArtist = metadata.getArtist();
            radio.trackInfoAlbum = metadata.getAlbum();
            radio.trackInfoYear = metadata.getYear();
        } else {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        // The Shoutcast text is always blank on this path.
        radio.trackInfoShoutcast = "";
        radio.trackInfoDetails = item.getDetails();

        Radio70143.refreshTrackViews(radio);
        radio.showingTrackInfo = true;
        // This runs after the views are refreshed and the flag is set.
        Radio70143.resetTrackInfoFields(radio);

        radio.showDialog(2);
    }
}

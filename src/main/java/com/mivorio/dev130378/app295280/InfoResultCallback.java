/*
 * Receives fetched metadata for one AudioItem, copies it into the activity's track info fields and
 * then shows the info dialog.
 */
package com.mivorio.dev130378.app295280;

final class InfoResultCallback implements TrackInfoListener {

    final Radio70143 radio;
    final AudioItem item;

    InfoResultCallback(final Radio70143 trackinfo, final AudioItem ai) {
        radio = trackinfo;
        item = ai;
    }

    @Override
    public final void onTrackInfo(final TrackMetadata metadata) {
        //remove progress dialog, show track info dialog
        radio.removeDialog(3);
        // Clearing pendingItem and metadataTask marks the lookup as finished, so a later cancel
        // finds no task left to stop.
        radio.pendingItem = null;

        radio.trackInfoTitle = item.getTitle();
        // A null result still shows the dialog, with empty artist, album and year; the title and
        // description always come from the item itself.
        if (metadata != null) {
            radio.trackInfoArtist = metadata.getArtist();
            radio.trackInfoAlbum = metadata.getAlbum();
            radio.trackInfoYear = metadata.getYear();
        } else {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();

        // Resets the scroll offset to the top so the dialog does not reuse an earlier track's
        // position.
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.metadataTask = null;

        radio.showDialog(2);
    }
}

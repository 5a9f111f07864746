/*
 * Takes the loaded metadata for one item, closes dialog 3 and opens dialog 2; unlike
 * Radio40971ShowTrackRunnable, it fills artist, album and year from the metadata.
 */
package com.mivorio.dev130378.app295280;

final class Radio40971TrackInfoCallback implements TrackInfoListener {
    final Radio40971 radio;
    final AudioItem item;

    Radio40971TrackInfoCallback( Radio40971 radio, AudioItem item ) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo( TrackMetadata track ) {
        radio.removeDialog( 3 );
        radio.gettingTrackItem = null;
        radio.trackInfoTitle = item.getTitle();
        // A null result still opens the dialog, with these three fields empty rather than stale.
        if( track != null ) {
            radio.trackInfoArtist = track.getArtist();
            radio.trackInfoAlbum = track.getAlbum();
            radio.trackInfoYear = track.getYear();
        } else {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        // Cleared here too, so a later cancel of the dialog finds no task to cancel.
        radio.gettingTrackTask = null;
        radio.showDialog( 2 );
    }

}

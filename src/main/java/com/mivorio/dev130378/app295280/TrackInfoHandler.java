/*
 * Receives fetched track metadata for one item on the Radio52825 screen. It removes dialog 3, then
 * fills the screen's track-info fields: the title and URL come from the item, and artist, album
 * and year come from the metadata. Finally it clears the pending task and shows dialog 2.
 */
package com.mivorio.dev130378.app295280;

final class TrackInfoHandler implements TrackInfoListener {

    final Radio52825 radio;
    final AudioItem item;

    TrackInfoHandler(Radio52825 parent, AudioItem audioitem) {
        radio = parent;
        item = audioitem;
    }

    @Override
    public void onTrackInfo(TrackMetadata trackmetadata)
    {
        radio.removeDialog(3);
        radio.pendingTrackInfoItem = null;
        radio.trackInfoTitle = item.getTitle();
        // A null metadata result still opens the info, with artist, album and year set to empty
        // strings.
        if(trackmetadata != null)
        {
            radio.trackInfoArtist = trackmetadata.getArtist();
            radio.trackInfoAlbum = trackmetadata.getAlbum();
            radio.trackInfoYear = trackmetadata.getYear();
        } else
        {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getUrl();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        // With pendingTask null, a later cancel seen by InfoDialogCancelListener neither cancels a
        // task nor removes dialog 3.
        radio.pendingTask = null;
        radio.showDialog(2);
    }
}

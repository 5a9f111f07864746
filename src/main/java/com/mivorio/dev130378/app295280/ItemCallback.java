/*
 * Receives fetched track metadata for one item on the Radio70144 screen. It removes dialog 3, then
 * fills the screen's track-info fields: the title and URL come from the item, and artist, album
 * and year come from the metadata. Finally it clears the loader and shows dialog 2.
 */
package com.mivorio.dev130378.app295280;

final class ItemCallback implements TrackInfoListener {

    final Radio70144 radio;
    final AudioItem item;

    ItemCallback(Radio70144 parent, AudioItem audioitem) {
        radio = parent;
        item = audioitem;
    }

    @Override
    public void onTrackInfo(TrackMetadata trackmetadata)
    {
        radio.removeDialog(3);
        // Clearing the pending item first means a recreated screen does not fetch it again.
        radio.pendingTrack = null;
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
        // The Shoutcast field is blank on this path whatever the metadata holds.
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getUrl();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        // The loader reference is dropped only after every field is set, just before dialog 2 is
        // requested.
        radio.pendingLoader = null;
        radio.showDialog(2);
    }
}

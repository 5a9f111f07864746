package com.mivorio.dev130378.app295280;

/**
 * Fills the track info fields for one item from fetched metadata, then replaces dialog 3 with
 * dialog 2.
 */
final class Radio52826TrackInfoHandler implements TrackInfoListener {

    final Radio52826 radio;
    final AudioItem item;

    Radio52826TrackInfoHandler(Radio52826 parent, AudioItem audioitem) {
        radio = parent;
        item = audioitem;
    }

    @Override
    public void onTrackInfo(TrackMetadata trackmetadata)
    {
        radio.removeDialog(3);
        // Clearing first ensures no field keeps a value from the previous track.
        Radio52826.clearTrackInfoFields(radio);
        radio.trackInfoTitle = item.getTitle();
        // When metadata is null, artist, album and year are set to empty strings, not null.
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
        radio.trackInfoUrl = item.getUrl();
        Radio52826.prepareTrackInfo(radio);
        radio.showingTrackInfo = true;
        Radio52826.refreshTrackInfoViews(radio);
        radio.showDialog(2);
    }
}

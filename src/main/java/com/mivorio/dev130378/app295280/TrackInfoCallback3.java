package com.mivorio.dev130378.app295280;

final class TrackInfoCallback3
    implements TrackInfoListener
{

    TrackInfoCallback3(Radio70149 radio70149, AudioItem audioitem)
    {
        radio = radio70149;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackMetadata trackmetadata)
    {
        // The progress dialog is removed before the fields are filled.
        radio.removeDialog(3);
        Radio70149.access$4800(radio);
        radio.trackInfoTitle = item.getTitle();
        // Null metadata blanks artist, album and year, so values from an earlier track never show.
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
        Radio70149.access$4400(radio);
        // The flag is set before dialog 2 is shown.
        radio.showingTrackInfo = true;
        Radio70149.access$5200(radio);
        radio.showDialog(2);
    }

    private final Radio70149 radio;
    private final AudioItem item;
}

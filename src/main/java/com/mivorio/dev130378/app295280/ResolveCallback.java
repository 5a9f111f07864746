/*
 * Receives the looked-up TrackMetadata for an AudioItem, copies it into the activity's track-info
 * fields, clears the pending item and task, and replaces dialog 3 with dialog 2.
 */
package com.mivorio.dev130378.app295280;

final class ResolveCallback
    implements TrackInfoListener
{

    ResolveCallback(Radio70145 radio70145, AudioItem audioitem)
    {
        radio = radio70145;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackMetadata trackmetadata)
    {
        radio.removeDialog(3);
        radio.pendingItem = null;
        radio.trackInfoTitle = item.getTitle();
        // A null result still opens the dialog, with artist, album and year left blank so that
        // only the item's title and URL appear.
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
        // The Shoutcast field is always blanked here, and the description always comes from the
        // item's URL, whatever the metadata holds.
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getUrl();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.pendingTask = null;
        radio.showDialog(2);
    }

    private final Radio70145 radio;
    private final AudioItem item;
}

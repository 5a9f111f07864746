/*
 * Once a file's tags are read, fills the activity's track-info fields for the item, ends the
 * pending load and shows dialog 2 in place of dialog 3.
 */
package com.mivorio.dev130378.app295280;

final class Radio70151ItemLoadCallback implements TrackInfoListener {
    final Radio70151 radio;

    final AudioItem item;

    Radio70151ItemLoadCallback(Radio70151 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackMetadata trackInfo) {
        Radio70151 activity = this.radio;
        activity.removeDialog(3);
        activity.pendingItem = null;
        radio.trackInfoTitle = item.getTitle();
        // A null trackInfo means the tags could not be read, so artist, album and year become
        // empty strings instead of keeping the previous track's values.
        if(trackInfo != null) {
            radio.trackInfoArtist = trackInfo.getArtist();
            radio.trackInfoAlbum = trackInfo.getAlbum();
            radio.trackInfoYear = trackInfo.getYear();
        } else {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getUrl();
        // The scroll offset starts at the top, and pendingTask is cleared so that
        // Radio70151LoadCancelListener finds nothing left to cancel.
        activity.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        activity.pendingTask = null;
        activity.showDialog(2);
    }
}

/*
 * Runs when track info for an item cannot be fetched on the Radio70144 screen. It removes dialog
 * 3, drops the pending track and loader, and fills the track-info fields from only the item's
 * title and URL. It then shows dialog 2.
 */
package com.mivorio.dev130378.app295280;

final class ErrorCallback implements Runnable {

    final Radio70144 radio;
    final AudioItem item;

    ErrorCallback(Radio70144 parent, AudioItem audioitem) {
        radio = parent;
        item = audioitem;
    }

    public void run()
    {
        radio.removeDialog(3);
        radio.pendingTrack = null;
        radio.pendingLoader = null;
        radio.trackInfoTitle = item.getTitle();
        // Fields with no source on this path get empty strings rather than null.
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getUrl();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}

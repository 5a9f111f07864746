/*
 * Runs when track info for an item cannot be fetched on the Radio52825 screen. It removes dialog
 * 3, drops the pending item and task, and fills the track-info fields from only the item's title
 * and URL. It then shows dialog 2.
 */
package com.mivorio.dev130378.app295280;

final class FallbackTrackRunnable implements Runnable {

    final Radio52825 radio;
    final AudioItem item;

    FallbackTrackRunnable(Radio52825 parent, AudioItem audioitem) {
        radio = parent;
        item = audioitem;
    }

    public void run()
    {
        radio.removeDialog(3);
        radio.pendingTrackInfoItem = null;
        radio.pendingTask = null;
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getUrl();
        // ScrollRunnable scrolls to trackInfoScrollY on this same screen, so zero puts its scroll
        // view back at the top.
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}

/*
 * Fills the Radio70145 activity's track-info fields from the AudioItem alone, with its title, its
 * URL as description and every other field blank, then clears the pending lookup and swaps dialog
 * 3 for dialog 2.
 */
package com.mivorio.dev130378.app295280;

final class AssetOpenErrorRunnable implements Runnable
{
    final Radio70145 radio;
    final AudioItem item;

    AssetOpenErrorRunnable(Radio70145 radio, AudioItem item) {
	this.radio = radio;
	this.item = item;
    }

    @Override
    public final void run() {
	radio.removeDialog(3);
	radio.pendingItem = null;
	radio.pendingTask = null;
	radio.trackInfoTitle = item.getTitle();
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

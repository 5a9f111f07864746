/*
 * Shows stream metadata for an AudioItem: it closes dialog 3, lets the activity fill its
 * track-info fields from the result, opens dialog 2 scrolled to the top, and sets the track title.
 */
package com.mivorio.dev130378.app295280;

final class PostTrackInfoRunnable implements Runnable
{
    final Radio70145 radio;
    final AudioItem item;
    final StreamMetadata result;

    PostTrackInfoRunnable(Radio70145 radio, AudioItem item, StreamMetadata result) {
	this.radio = radio;
	this.item = item;
	this.result = result;
    }

    @Override
    public final void run() {
	radio.removeDialog(3);
	radio.updateTrackInfo(item, result);
	radio.trackInfoScrollY = 0;
	radio.showingTrackInfo = true;
	radio.showDialog(2);
	radio.setTrackTitle(item.getTitle());
    }
}

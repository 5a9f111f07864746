/*
 * Swaps dialog 3 for dialog 2 on the activity, showing the metadata captured for one item.
 */
package com.mivorio.dev130378.app295280;

final class Radio70150PrepareTrackRunnable implements Runnable
{
    final Radio70150 radio;
    final AudioItem item;
    final StreamMetadata result;

    Radio70150PrepareTrackRunnable(Radio70150 radio, AudioItem item, StreamMetadata result) {
	this.radio = radio;
	this.item = item;
	this.result = result;
    }

    @Override
    public final void run() {
	// Dialog 3 is closed first. showingTrackInfo is set before dialog 2 opens.
	radio.removeDialog(3);
	radio.applyMetadata(item, result);
	// Reset so the scroll restore puts the new info at the top, not at the old track's offset.
	radio.trackInfoScrollY = 0;
	radio.showingTrackInfo = true;
	radio.showDialog(2);
	radio.setTrackTitle(item.getTitle());
    }
}

package com.mivorio.dev130378.app295280;

final class PrepareTrackRunnable implements Runnable
{
    final Radio70149 radio;
    final AudioItem item;
    final StreamMetadata result;

    PrepareTrackRunnable(Radio70149 radio, AudioItem item, StreamMetadata result) {
	this.radio = radio;
	this.item = item;
	this.result = result;
    }

    @Override
    public final void run() {
	// Dialog 3 is closed before the fields are filled. showingTrackInfo is set before dialog 2
	// opens.
	radio.removeDialog(3);
	Radio70149.access$3000(radio, item, result);
	Radio70149.access$4400(radio);
	radio.showingTrackInfo = true;
	radio.showDialog(2);
	Radio70149.access$3900(radio, item.getKey());
    }
}

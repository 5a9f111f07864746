package com.mivorio.dev130378.app295280;

final class PlaybackErrorListener implements TrackListener
{
    final Radio70149 radio;
    final AudioItem item;

    PlaybackErrorListener(Radio70149 radio, AudioItem item) {
	this.radio = radio;
	this.item = item;
    }

    @Override
    public final void onError(String s, int i) {
	String s1 = "onError: " + i + " for: " + s;
	// Only codes -3 and -1 record the failing source in lastBad7Html. All other codes are ignored.
	switch(i) {
	case -3:
	case -1:
	    radio.lastBad7Html = s;
	    break;
	default:
	    break;
	}
    }

    @Override
    public final void onMetadata(StreamMetadata streammetadata) {
	// The metadata is forwarded together with the item it belongs to.
	Radio70149.access$3500(radio, item, streammetadata);
    }
}

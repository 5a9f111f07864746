package com.mivorio.dev130378.app295280;

final class MetadataCallback implements TrackListener
{
    final Radio70145 radio;
    final AudioItem item;

    MetadataCallback(Radio70145 radio, AudioItem item) {
	this.radio = radio;
	this.item = item;
    }

    @Override
    public final void onError(String s, int i) {
	String s1 = "onError: " + i + " for: " + s;
	// Only codes -3 and -1 record the failing source in lastHtmlValue. All other codes are ignored.
	switch(i) {
	case -3:
	case -1:
	    radio.lastHtmlValue = s;
	    break;
	default:
	    break;
	}
    }

    @Override
    public final void onMetadata(StreamMetadata streammetadata) {
	// The metadata is forwarded together with the item it belongs to.
	radio.postTrackInfo(item, streammetadata);
    }
}

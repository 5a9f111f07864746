/*
 * Passes a stream's status for one audio item to the activity's postTrackInfo, and keeps the url
 * of a failed request in lastUrl for error codes -3 and -1.
 */
package com.mivorio.dev130378.app295280;

final class Radio70151ItemCallback implements TrackListener {
    final Radio70151 radio;
    final AudioItem item;

    Radio70151ItemCallback(Radio70151 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onMetadata(StreamMetadata metadata) {
        radio.postTrackInfo(item, metadata);
    }

    @Override
    public final void onError(String url, int code) {
        String msg = "onError: " + code + " for: " + url;
        // Any other error code leaves lastUrl as it was.
        switch (code) {
            case -3:
            case -1:
                radio.lastUrl = url;
                break;
            default:
                break;
        }
    }
}

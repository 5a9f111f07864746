/*
 * Handles a stream lookup for one item: metadata is passed on to show track info, and error codes
 * -3 or -1 store the bad HTML in lastBadHtml.
 */
package com.mivorio.dev130378.app295280;

final class TrackErrorListener implements TrackListener {
    private final Radio52827 radio;
    private final AudioItem item;

    TrackErrorListener(Radio52827 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onMetadata(StreamMetadata info) {
        radio.showTrackInfoAsync(item, info);
    }

    @Override
    public final void onError(String badHtml, int errorCode) {
        String errorMessage = "onError: " + errorCode + " for: " + badHtml;

        switch (errorCode) {
            case -3:
            case -1:
                radio.lastBadHtml = badHtml;
                break;
            // Any other code is ignored, leaving lastBadHtml unchanged.
            default:
                // Unhandled error
                break;
        }
    }
}

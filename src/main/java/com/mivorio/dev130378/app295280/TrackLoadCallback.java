/*
 * Forwards stream metadata for one AudioItem to the activity's fetchTrackMetadata, and keeps error
 * HTML for some error states.
 */
package com.mivorio.dev130378.app295280;

final class TrackLoadCallback implements TrackListener {

    final Radio70143 radio;
    final AudioItem item;

    TrackLoadCallback(final Radio70143 trackinfo, final AudioItem ai) {
        radio = trackinfo;
        item = ai;
    }

    @Override
    public final void onMetadata(final StreamMetadata sm) {
        radio.fetchTrackMetadata(item, sm);
    }

    @Override
    public final void onError(final String html, final int state) {
        final String msg = "onError: " + state + " for: " + html;

        // Only states -1 and -3 store html in lastHtml, overwriting any earlier value; all other
        // states are ignored.
        switch (state) {
            case -1:
            case -3:
                radio.lastHtml = html;
                break;

            default:
                break;
        }
    }
}

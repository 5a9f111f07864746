/*
 * Track listener for one item of Radio40971: metadata is handed to radio.showTrackInfo with that
 * item, and error codes -3 and -1 keep the html in radio.lastBadHtml, while other codes are
 * ignored.
 */
package com.mivorio.dev130378.app295280;

final class Radio40971ErrorListener implements TrackListener {
    final Radio40971 radio;
    final AudioItem item;

    Radio40971ErrorListener( Radio40971 radio, AudioItem item ) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onMetadata( StreamMetadata metaData ) {
        radio.showTrackInfo(item, metaData);
    }

    @Override
    public final void onError( String html, int error ) {
        String msg = "onError: " + error + " for: " + html;
        switch( error ) {
            case -3:
            case -1:
                radio.lastBadHtml = html;
                break;
            default:
                break;
        }
    }

}

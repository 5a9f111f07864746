/*
 * Listens to one item's stream on the Radio52825 screen. Metadata is passed with the item to
 * showTrackInfoLoading. For error codes -3 and -1 the reported string is stored in lastBadHtml,
 * and every other code is ignored.
 */
package com.mivorio.dev130378.app295280;

final class PlayerTrackListener implements TrackListener {

    final Radio52825 radio;
    final AudioItem item;

    PlayerTrackListener(Radio52825 parent, AudioItem audioitem) {
        radio = parent;
        item = audioitem;
    }

    @Override
    public void onMetadata(StreamMetadata streammetadata)
    {
        radio.showTrackInfoLoading(item, streammetadata);
    }

    @Override
    public void onError(String s, int i)
    {
        String message = "onError: " + i + " for: " + s;
        switch(i)
        {
        case -3:
        case -1:
            radio.lastBadHtml = s;
            break;
        default:
            break;
        }
    }
}

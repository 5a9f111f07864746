/*
 * Listens to one item's stream on the Radio70144 screen. Metadata is passed with the item to
 * postTrackInfo. For error codes -3 and -1 the reported string is stored in lastFailedUrl, and
 * every other code is ignored.
 */
package com.mivorio.dev130378.app295280;

final class UrlCallback implements TrackListener {

    final Radio70144 radio;
    final AudioItem item;

    UrlCallback(Radio70144 parent, AudioItem audioitem) {
        radio = parent;
        item = audioitem;
    }

    @Override
    public void onMetadata(StreamMetadata streammetadata)
    {
        radio.postTrackInfo(item, streammetadata);
    }

    @Override
    public void onError(String s, int i)
    {
        String message = "onError: " + i + " for: " + s;
        switch(i)
        {
        case -3:
        case -1:
            radio.lastFailedUrl = s;
            break;
        default:
            break;
        }
    }
}

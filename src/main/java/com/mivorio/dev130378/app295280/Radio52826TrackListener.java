package com.mivorio.dev130378.app295280;

/**
 * Forwards stream metadata and errors for a single AudioItem.
 */
final class Radio52826TrackListener implements TrackListener {

    final Radio52826 radio;
    final AudioItem item;

    Radio52826TrackListener(Radio52826 parent, AudioItem audioitem) {
        radio = parent;
        item = audioitem;
    }

    @Override
    public void onMetadata(StreamMetadata streammetadata)
    {
        Radio52826.showTrackInfoLoading(radio, item, streammetadata);
    }

    @Override
    public void onError(String s, int i)
    {
        String message = "onError: " + i + " for: " + s;
        switch(i)
        {
        // Only codes -3 and -1 store the reported string in lastBadHtml. Every other code is
        // ignored.
        case -3:
        case -1:
            radio.lastBadHtml = s;
            break;
        default:
            break;
        }
    }
}

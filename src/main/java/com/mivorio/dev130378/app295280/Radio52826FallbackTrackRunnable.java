package com.mivorio.dev130378.app295280;

/**
 * Displays track info that has only the item's title and URL; all other fields are empty.
 */
final class Radio52826FallbackTrackRunnable implements Runnable {

    final Radio52826 radio;
    final AudioItem item;

    Radio52826FallbackTrackRunnable(Radio52826 parent, AudioItem audioitem) {
        radio = parent;
        item = audioitem;
    }

    public void run()
    {
        radio.removeDialog(3);
        Radio52826.clearTrackInfoFields(radio);
        Radio52826.refreshTrackInfoViews(radio);
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoUrl = item.getUrl();
        Radio52826.prepareTrackInfo(radio);
        // Stays true until a dialog listener clears it on cancel or button click.
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}

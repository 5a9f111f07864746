package com.mivorio.dev130378.app295280;

final class ShowTrackInfoRunnable implements Runnable
{
    final Radio70149 radio;
    final AudioItem item;

    ShowTrackInfoRunnable(Radio70149 radio, AudioItem item) {
	this.radio = radio;
	this.item = item;
    }

    @Override
    public final void run() {
	// Shows only the title and URL. The other fields are cleared so that no earlier track's values
	// remain.
	radio.removeDialog(3);
	Radio70149.access$4800(radio);
	Radio70149 radio70149 = radio;
	Radio70149.access$5200(radio70149);
	radio.trackInfoTitle = item.getTitle();
	radio.trackInfoArtist = "";
	radio.trackInfoAlbum = "";
	radio.trackInfoYear = "";
	radio.trackInfoShoutcast = "";
	radio.trackInfoUrl = item.getUrl();
	Radio70149.access$4400(radio);
	radio.showingTrackInfo = true;
	radio.showDialog(2);
    }
}

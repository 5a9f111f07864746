/*
 * Opens dialog 2 on a Radio70143 screen for an item without metadata, after closing dialog 3 and
 * clearing the pending item and the metadata task.
 */
package com.mivorio.dev130378.app295280;

final class Radio70143ShowTrackRunnable implements Runnable 
{
	final Radio70143 radio;
	final AudioItem item;

	Radio70143ShowTrackRunnable(final Radio70143 trackinfo, final AudioItem ai)
	{
		radio = trackinfo;
		item = ai;
	}

	@Override
	public final void run()
	{
		//remove progress dialog, show track info dialog
		radio.removeDialog(3);
		radio.pendingItem = null;
		radio.metadataTask = null;

		radio.trackInfoTitle = item.getTitle();
		// Artist, album, year and shoutcast are blanked so that an earlier track's values do not
		// carry over.
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.showDialog(2);
	}
}

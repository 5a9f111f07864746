/*
 * Closes dialog 3 on a Radio70143 screen and passes the item and its stream metadata to
 * setTrackInfo. It then resets the saved scroll offset, opens dialog 2 and sets the item's title.
 */
package com.mivorio.dev130378.app295280;

final class Radio70143PlayTrackRunnable implements Runnable
{
	final Radio70143 radio;
	final AudioItem item;
	final StreamMetadata result;

	Radio70143PlayTrackRunnable(final Radio70143 trackinfo, final AudioItem ai, final StreamMetadata sm)
	{
		radio = trackinfo;
		item = ai;
		result = sm;
	}

	@Override
	public final void run()
	{
		radio.removeDialog(3);

		radio.setTrackInfo(item, result);

		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.showDialog(2);
		radio.setTrackTitle(item.getTitle());
	}
}

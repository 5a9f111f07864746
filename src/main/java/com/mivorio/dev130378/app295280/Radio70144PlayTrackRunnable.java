/*
 * Closes dialog 3 on a Radio70144 screen and passes the item and its stream metadata to
 * showTrackInfo. It then resets the scroll offset, opens dialog 2 and sets the title from the
 * item.
 */
package com.mivorio.dev130378.app295280;

final class Radio70144PlayTrackRunnable implements Runnable
{
	final Radio70144 radio;
	final AudioItem item;
	final StreamMetadata result;

	Radio70144PlayTrackRunnable(final Radio70144 trackinfo, final AudioItem ai, final StreamMetadata sm)
	{
		radio = trackinfo;
		item = ai;
		result = sm;
	}

	@Override
	public final void run()
	{
		radio.removeDialog(3);

		radio.showTrackInfo(item, result);

		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.showDialog(2);
		radio.setTrackTitle(item.getTitle());
	}
}

/*
 * Scrolls the given ScrollView down to the saved trackInfoScrollY offset, keeping the horizontal
 * position at zero.
 */
package com.mivorio.dev130378.app295280;

import android.widget.ScrollView;

final class ScrollToRunnable
	implements Runnable
{

	final Radio70143 radio;
	final ScrollView view;

	ScrollToRunnable(final Radio70143 trackinfo, final ScrollView sv)
	{
		radio = trackinfo;
		view = sv;
	}

	@Override
	public final void run()
	{
		view.scrollTo(0, radio.trackInfoScrollY);
	}
}

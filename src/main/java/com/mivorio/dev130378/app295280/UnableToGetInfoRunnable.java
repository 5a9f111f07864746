/*
 * Removes dialog 3 and shows a long toast saying track info could not be retrieved, using the
 * activity as context.
 */
package com.mivorio.dev130378.app295280;

import android.widget.Toast;

final class UnableToGetInfoRunnable implements Runnable
{

	final Radio70143 radio;

	UnableToGetInfoRunnable(final Radio70143 trackinfo)
	{
		radio = trackinfo;
	}

	@Override
	public final void run()
	{
		radio.removeDialog(3);
		Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}

/*
 * Clears the activity's showingTrackInfo flag whenever the dialog it is attached to is cancelled,
 * so that track info state is dropped.
 */
package com.mivorio.dev130378.app295280;

import android.content.DialogInterface;

final class ClearLoadingOnCancel
	implements android.content.DialogInterface.OnCancelListener
{

	final Radio70143 radio;

	ClearLoadingOnCancel(final Radio70143 trackinfo)
	{
		radio = trackinfo;
	}

	@Override
	public final void onCancel(final DialogInterface dialoginterface)
	{
		radio.showingTrackInfo = false;
	}
}

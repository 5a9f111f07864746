/*
 * Clears showingTrackInfo when any button of the attached dialog is clicked; the button index is
 * ignored, so every button has the same effect.
 */
package com.mivorio.dev130378.app295280;

import android.content.DialogInterface;

final class ClearLoadingOnClick
	implements android.content.DialogInterface.OnClickListener
{

	final Radio70143 radio;

	ClearLoadingOnClick(final Radio70143 trackinfo)
	{
		radio = trackinfo;
	}

	@Override
	public final void onClick(final DialogInterface dialoginterface, final int i)
	{
		radio.showingTrackInfo = false;
	}
}

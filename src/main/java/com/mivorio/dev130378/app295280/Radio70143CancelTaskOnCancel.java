/*
 * On dialog cancel, stops any running metadata task with interruption, clears the pending item and
 * removes dialog 3; when there is no task, nothing happens.
 */
package com.mivorio.dev130378.app295280;

import android.content.DialogInterface;

final class Radio70143CancelTaskOnCancel
	implements android.content.DialogInterface.OnCancelListener
{

	final Radio70143 radio;

	Radio70143CancelTaskOnCancel(final Radio70143 trackinfo)
	{
		radio = trackinfo;
	}

	@Override
	public final void onCancel(final DialogInterface dialoginterface)
	{
		if (radio.metadataTask != null)
		{
			radio.metadataTask.cancel(true);
			radio.metadataTask = null;
			radio.pendingItem = null;
			radio.removeDialog(3);
		}
	}
}

/*
 * Receiver that Radio70142 registers in onStart for the ringtone service's success and error
 * broadcasts. It matches both actions and changes no state for either, so those broadcasts are
 * consumed while the activity is started.
 */
package com.mivorio.dev130378.app295280;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

      ////////////////////////////////////////////////////////////////////
      //------------------------------------------------------------------
      // Events:
      // - ringtone set
      // - error
      //------------------------------------------------------------------
      ////////////////////////////////////////////////////////////////////
public class Radio70142$SetRingtoneReceiver extends BroadcastReceiver
{
	/**
	 * Owning activity, set by the constructor; neither handler reads it.
	 */
	final Radio70142 activity;
	
	public Radio70142$SetRingtoneReceiver(Radio70142 activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		
		if ("com.mivorio.dev130378.app295280.SetRingtoneService.RINGTONE_SET".equals(action))
		{
			// Nothing to do.
		}
		else if ("com.mivorio.dev130378.app295280.SetRingtoneService.ERROR".equals(action))
		{
			// Nothing to do.
		}
	}
}

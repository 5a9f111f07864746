/*
 * Broadcast receiver whose onReceive copies its activity field into a local variable and takes no
 * other action.
 */
package com.mivorio.dev130378.app295280;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio70142$AudioCacheServiceReceiver extends BroadcastReceiver
{
	Radio70142 activity;
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		Radio70142 activity = this.activity;
	}
}

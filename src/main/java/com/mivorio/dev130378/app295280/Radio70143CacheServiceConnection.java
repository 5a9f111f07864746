/*
 * Keeps a Radio70143 screen's audioCacheService and cacheBound fields in step with its binding to
 * the cache service, and requests the screen's own cache file on connect.
 */
package com.mivorio.dev130378.app295280;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio70143CacheServiceConnection implements ServiceConnection
{
	final Radio70143 radio;

	Radio70143CacheServiceConnection(final Radio70143 trackinfo)
	{
		radio = trackinfo;
	}

	@Override
	public final void onServiceConnected(final ComponentName classname, final IBinder binder)
	{
		// The binder must be a ServiceBinder whose service is an AudioCacheService, or the casts
		// throw ClassCastException.
		radio.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
		radio.cacheBound = true;
		radio.audioCacheService.requestCache("Radio70143_cache.dat");


	}

	@Override
	public final void onServiceDisconnected(final ComponentName name)
	{
		radio.cacheBound = false;
		radio.audioCacheService = null;
	}

}

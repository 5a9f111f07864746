/*
 * Tracks a Radio70144 screen's binding to the cache service through its audioCacheService and
 * cacheBound fields, and requests the screen's cache file once connected.
 */
package com.mivorio.dev130378.app295280;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio70144CacheServiceConnection implements ServiceConnection
{

	final Radio70144 radio;

	Radio70144CacheServiceConnection(final Radio70144 trackinfo)
	{
		radio = trackinfo;
	}

	@Override
	public final void onServiceConnected(final ComponentName classname, final IBinder binder)
	{
		radio.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
		radio.cacheBound = true;
		radio.audioCacheService.requestCache("Radio70144_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(final ComponentName name)
	{
		// After a disconnect the service field is null, which is why the sync task checks it
		// before use.
		radio.cacheBound = false;
		radio.audioCacheService = null;
	}

}

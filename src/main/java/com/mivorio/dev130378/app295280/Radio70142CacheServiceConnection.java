/*
 * Tracks the cache service binding: connecting stores the service, sets cacheServiceBound and asks
 * for this screen's cache file, while disconnecting clears the flag and the reference.
 */
package com.mivorio.dev130378.app295280;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio70142CacheServiceConnection implements ServiceConnection {
  final Radio70142 radio;

  Radio70142CacheServiceConnection(Radio70142 act) {
    radio = act;
  }

  @Override
  public final void onServiceConnected(ComponentName name, IBinder binder) {
	  // Throws ClassCastException if the binder is not a ServiceBinder.
	  radio.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
	  // cacheServiceBound is set here and cleared on disconnect.
	  radio.cacheServiceBound = true;
	  radio.audioCacheService.requestCache("Radio70142_cache.dat");
  }

	@Override
	public final void onServiceDisconnected(ComponentName name) {
	  radio.cacheServiceBound = false;
	  radio.audioCacheService = null;
  }
}

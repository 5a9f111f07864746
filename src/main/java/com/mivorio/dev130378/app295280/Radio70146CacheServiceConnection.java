/*
 * Binds a Radio70146 screen to the cache service. On connect it stores the service in
 * cacheService, sets cacheBound and requests the screen's cache file, and on disconnect it clears
 * both fields.
 */
package com.mivorio.dev130378.app295280;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio70146CacheServiceConnection
  implements ServiceConnection
{
  final Radio70146 radio;
  
  Radio70146CacheServiceConnection(Radio70146 paramRadio70146)
  {
    radio = paramRadio70146;
  }
  
  @Override
  public void onServiceConnected(ComponentName paramComponentName, IBinder paramIBinder)
  {
    // The casts throw if the binder is not a ServiceBinder holding an AudioCacheService.
    radio.cacheService = ((AudioCacheService)((ServiceBinder)paramIBinder).getService());
    radio.cacheBound = true;
    radio.cacheService.requestCache("Radio70146_cache.dat");
  }
  
  @Override
  public void onServiceDisconnected(ComponentName paramComponentName)
  {
    // The bound flag is cleared before the service is.
    radio.cacheBound = false;
    radio.cacheService = null;
  }
}

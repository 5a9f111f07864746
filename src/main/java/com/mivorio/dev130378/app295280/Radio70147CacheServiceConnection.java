/*
 * Links the Radio70147 screen to the audio cache service. On connect it stores the service, sets
 * mCacheBound and asks for the cache Radio70147_cache.dat. On disconnect it clears both fields.
 */
package com.mivorio.dev130378.app295280;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio70147CacheServiceConnection
  implements ServiceConnection
{
  final Radio70147 radio;
  
  Radio70147CacheServiceConnection(Radio70147 paramRadio70147)
  {
    radio = paramRadio70147;
  }
  
  @Override
  public void onServiceConnected(ComponentName paramComponentName, IBinder paramIBinder)
  {
    radio.mCacheService = ((AudioCacheService)((ServiceBinder)paramIBinder).getService());
    radio.mCacheBound = true;
    // requestCache runs right after binding, so the cache is requested on every connection.
    radio.mCacheService.requestCache("Radio70147_cache.dat");
  }
  
  @Override
  public void onServiceDisconnected(ComponentName paramComponentName)
  {
    // The bound flag is cleared before the service is.
    radio.mCacheBound = false;
    radio.mCacheService = null;
  }
}

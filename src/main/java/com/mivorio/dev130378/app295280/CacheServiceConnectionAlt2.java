package com.mivorio.dev130378.app295280;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionAlt2
  implements ServiceConnection
{
  final Radio70147 radio;
  
  CacheServiceConnectionAlt2(Radio70147 paramRadio70147)
  {
    radio = paramRadio70147;
  }
  
  @Override
  public void onServiceConnected(ComponentName paramComponentName, IBinder paramIBinder)
  {
    radio.cacheService = ((AudioCacheService)((ServiceBinder)paramIBinder).getService());
    radio.cacheBound = true;
    // Loads the cache from a file named for this activity, which is separate from the other
    // activities' files.
    radio.cacheService.loadCache("Radio70147_cache.dat");
    Radio70147.currentTrackIndex();
  }
  
  @Override
  public void onServiceDisconnected(ComponentName paramComponentName)
  {
    // The bound flag is cleared before onCacheDisconnected runs.
    radio.cacheBound = false;
    Radio70147.onCacheDisconnected(radio);
    Radio70147.currentTrackIndex();
  }
}

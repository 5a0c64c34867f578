/*
 * Connects Audio63425 to its AudioCacheService. On connect it stores the service, sets
 * cacheServiceBound and requests "Audio63425_cache.dat". On disconnect it clears the flag and
 * calls access$7800. Both paths then call access$4800.
 */
package com.selnozo.fullmp3;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection5
  implements ServiceConnection
{
  final Audio63425 activity;

  CacheServiceConnection5(Audio63425 paramAudio63425)
  {
    this.activity = paramAudio63425;
  }

  @Override
  public final void onServiceConnected(ComponentName paramComponentName, IBinder paramIBinder)
  {
    this.activity.cacheService = ((AudioCacheService)((AudioCacheBinder)paramIBinder).getService());
    this.activity.cacheServiceBound = true;
    this.activity.cacheService.requestFile("Audio63425_cache.dat");
    Audio63425 localAudio63425 = this.activity;
    Audio63425.access$4800();
  }

  @Override
  public final void onServiceDisconnected(ComponentName paramComponentName)
  {
    this.activity.cacheServiceBound = false;
    // cacheService is not nulled here, only the bound flag is cleared.
    Audio63425.access$7800(this.activity);
    Audio63425 localAudio63425 = this.activity;
    Audio63425.access$4800();
  }
}

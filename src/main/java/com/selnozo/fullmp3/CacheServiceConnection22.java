/*
 * Connects Audio63888 to its AudioCacheService. On connect it stores the service, sets
 * cacheServiceBound and requests the file "Audio63888_cache.dat". On disconnect it clears the flag
 * and calls access$7800. Both paths end with access$4800.
 */
package com.selnozo.fullmp3;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection22
  implements ServiceConnection
{
  final Audio63888 activity;

  CacheServiceConnection22(Audio63888 paramAudio63888)
  {
    this.activity = paramAudio63888;
  }

  @Override
  public final void onServiceConnected(ComponentName paramComponentName, IBinder paramIBinder)
  {
    this.activity.cacheService = ((AudioCacheService)((AudioCacheBinder)paramIBinder).getService());
    this.activity.cacheServiceBound = true;
    // The file name is fixed per activity class; the Audio63425 connection requests its own.
    this.activity.cacheService.requestFile("Audio63888_cache.dat");
    Audio63888 localAudio63888 = this.activity;
    Audio63888.access$4800();
  }

  @Override
  public final void onServiceDisconnected(ComponentName paramComponentName)
  {
    this.activity.cacheServiceBound = false;
    Audio63888.access$7800(this.activity);
    Audio63888 localAudio63888 = this.activity;
    Audio63888.access$4800();
  }
}

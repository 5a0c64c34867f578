/*
 * Binds Audio63423 to the cache service. On connect it stores the service, marks it bound,
 * requests the activity's cache file and starts a fresh sync task wired to the activity.
 */
package com.selnozo.fullmp3;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection4 implements ServiceConnection
{
   final Audio63423 audio;
   
   CacheServiceConnection4(Audio63423 audio)
   {
      this.audio = audio;
   }
   
   @Override
   public final void onServiceConnected(ComponentName name, IBinder service)
   {
      audio.cacheService = (AudioCacheService)((ServiceBinder)service).getService();
      audio.cacheServiceBound = true;
      this.audio.cacheService.requestFile("Audio63423_cache.dat");
      // A new task object is made on every connect, because an AsyncTask instance can be executed
      // only once.
      audio.cacheSyncTask = new CacheSyncTask();
      audio.cacheSyncTask.audio = audio;
      audio.cacheSyncTask.execute();
   }
   
   @Override
   public final void onServiceDisconnected(ComponentName name)
   {
      // The service is dropped after a disconnect so the items stop showing live states.
      audio.cacheServiceBound = false;
      this.audio.cacheService = null;
   }
}

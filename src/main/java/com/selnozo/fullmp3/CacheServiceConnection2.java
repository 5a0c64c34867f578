/*
 * Receives the cache service binding for Audio64571. On connect it stores the service, marks it
 * bound, requests that activity's own cache file and starts a new BackgroundTask; on disconnect it
 * clears the service and the bound flag.
 */
package com.selnozo.fullmp3;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection2 implements ServiceConnection
{
    final Audio64571 activity;

    CacheServiceConnection2(Audio64571 activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service)
    {
        this.activity.audioCacheService = (AudioCacheService)((ServiceBinder)service).getService();
        this.activity.cacheServiceBound = true;

        // Each activity requests a cache file under its own name, so their cache data stays
        // separate.
        this.activity.audioCacheService.requestFile("Audio64571_cache.dat");
        this.activity.backgroundTask = new BackgroundTask();
        // The task's audio field is assigned before execute(), so the background work already has
        // the activity when it starts.
        this.activity.backgroundTask.audio = this.activity;
        this.activity.backgroundTask.execute();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        this.activity.cacheServiceBound = false;
        this.activity.audioCacheService = null;
    }
}

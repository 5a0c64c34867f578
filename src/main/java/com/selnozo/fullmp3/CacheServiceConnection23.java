/*
 * Links PlayerActivity2 to the cache service. On connect it stores the service from the binder,
 * marks the activity bound and requests its cache file. On disconnect it clears the flag and hands
 * the loss to the activity.
 */
package com.selnozo.fullmp3;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection23 implements ServiceConnection
{
    final PlayerActivity2 activity;

    CacheServiceConnection23(final PlayerActivity2 activity)
    {
        this.activity = activity;
    }

    public final void onServiceConnected(final ComponentName name, final IBinder service)
    {
        // The binder must be a ServiceBinder whose service is an AudioCacheService; otherwise the
        // casts throw ClassCastException.
        this.activity.cacheService = (AudioCacheService)((ServiceBinder) service).getService();
        this.activity.serviceBound = true;
        this.activity.cacheService.requestFile("Audio76563_cache.dat");
        PlayerActivity2.currentPlaybackMode();
    }

    public final void onServiceDisconnected(final ComponentName name)
    {
        this.activity.serviceBound = false;
        PlayerActivity2.onCacheDisconnected(this.activity);
        PlayerActivity2.currentPlaybackMode();
    }
}

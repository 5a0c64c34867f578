/*
 * Links PlayerActivity to the cache service. On connect it stores the service from the binder,
 * marks the activity bound and requests its cache file. On disconnect it clears the flag and hands
 * the loss to the activity.
 */
package com.selnozo.fullmp3;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection9 implements ServiceConnection
{
    final PlayerActivity activity;

    CacheServiceConnection9(final PlayerActivity activity)
    {
        this.activity = activity;
    }

    public final void onServiceConnected(final ComponentName name, final IBinder service)
    {
        // Both casts require a ServiceBinder wrapping an AudioCacheService; any other binder
        // throws ClassCastException.
        this.activity.cacheService = (AudioCacheService)((ServiceBinder) service).getService();
        this.activity.serviceBound = true;
        this.activity.cacheService.requestFile("Audio76562_cache.dat");
        PlayerActivity.currentPlaybackMode();
    }

    public final void onServiceDisconnected(final ComponentName name)
    {
        this.activity.serviceBound = false;
        PlayerActivity.onCacheDisconnected(this.activity);
        PlayerActivity.currentPlaybackMode();
    }
}

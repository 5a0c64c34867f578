/*
 * Receives the cache service binding for Audio63250. On connect it stores the service, marks it
 * bound, requests the activity's cache file and starts a fresh CacheRefreshTask; on disconnect it
 * clears both fields.
 */
package com.selnozo.fullmp3;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection implements ServiceConnection
{
    final Audio63250 activity;

    CacheServiceConnection(Audio63250 activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service)
    {
        this.activity.mCacheService = (AudioCacheService)((ServiceBinder)service).getService();
        this.activity.mCacheServiceBound = true;

        // The file request is made before the refresh task starts, so the task runs against the
        // requested cache file.
        this.activity.mCacheService.requestFile("Audio63250_cache.dat");
        this.activity.mCacheRefreshTask = new CacheRefreshTask();
        // The task needs its activity set before execute(), because doInBackground dereferences it
        // at once.
        this.activity.mCacheRefreshTask.activity = this.activity;
        this.activity.mCacheRefreshTask.execute();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        this.activity.mCacheServiceBound = false;
        // With mCacheService null, later refresh passes skip their scan because of
        // CacheRefreshTask's null check.
        this.activity.mCacheService = null;
    }
}

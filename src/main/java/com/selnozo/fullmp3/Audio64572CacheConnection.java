/*
 * Connects the player to the cache service. On connect it stores the service, raises the bound
 * flag, requests the player's cache file and starts a fresh sync task; on disconnect it clears the
 * flag and the reference.
 */
package com.selnozo.fullmp3;

final class Audio64572CacheConnection implements android.content.ServiceConnection {

    Audio64572CacheConnection(final Audio64572 player) {
        this.owner = player;
    }

    @Override
    public final void onServiceConnected(
        android.content.ComponentName className, 
        android.os.IBinder service) {

        owner.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        owner.cacheServiceBound = true;
        owner.audioCacheService.requestFile("Audio64572_cache.dat");
        // A new task is made on every connection because an AsyncTask can run only once; owner is
        // set before execute so the background work can read the player's fields.
        owner.loadTask = new Audio64572CacheSyncTask();
        owner.loadTask.owner = owner;
        owner.loadTask.execute();
    }

    @Override
    public final void onServiceDisconnected(android.content.ComponentName className) {

        // Cleared before the service is dropped so the flag is down while the cache state is torn
        // down.
        owner.cacheServiceBound = false;
        owner.audioCacheService = null;
    }

    final Audio64572 owner;
}

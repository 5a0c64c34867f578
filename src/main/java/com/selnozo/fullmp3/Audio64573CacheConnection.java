/*
 * Connects to the cache service. On connect it stores the service, raises the bound flag and
 * requests the player's cache file; on disconnect it lowers the flag and clears the cache state.
 * Both paths then call getPlaybackState.
 */
package com.selnozo.fullmp3;

final class Audio64573CacheConnection implements android.content.ServiceConnection {

    Audio64573CacheConnection(final Audio64573 player) {
        this.owner = player;
    }

    @Override
    public final void onServiceConnected(
        android.content.ComponentName className, 
        android.os.IBinder service) {

        owner.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        owner.cacheBound = true;
        owner.audioCacheService.requestFile("Audio64573_cache.dat");
        Audio64573.getPlaybackState();
    }

    @Override
    public final void onServiceDisconnected(android.content.ComponentName className) {

        owner.cacheBound = false;
        Audio64573.clearCacheState(owner);
        Audio64573.getPlaybackState();
    }

    final Audio64573 owner;
}

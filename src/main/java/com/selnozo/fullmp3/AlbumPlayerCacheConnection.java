/*
 * Binds Audio63422 to the cache service. On connect it stores the service, marks it bound,
 * requests the screen's cache file and starts a CacheSyncTask2; on disconnect it clears both the
 * flag and the reference.
 */
package com.selnozo.fullmp3;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AlbumPlayerCacheConnection implements ServiceConnection {
    final Audio63422 audio;

    AlbumPlayerCacheConnection(Audio63422 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        audio.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        audio.cacheBound = true;
        audio.cacheService.requestFile("Audio63422_cache.dat");
        audio.backgroundTask = new CacheSyncTask2();
        // The owner is assigned before execute(), so it is already set when the task begins.
        audio.backgroundTask.audio = audio;
        audio.backgroundTask.execute();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        audio.cacheBound = false;
        audio.cacheService = null;
    }
}

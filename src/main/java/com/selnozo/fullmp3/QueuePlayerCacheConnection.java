/*
 * Binds Audio63274 to the cache service. On connect it stores the service, marks it running and
 * requests the screen's cache file; on disconnect it clears the flag and calls clearCacheService.
 */
package com.selnozo.fullmp3;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class QueuePlayerCacheConnection implements ServiceConnection {
    final Audio63274 audio;

    QueuePlayerCacheConnection(Audio63274 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        audio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        audio.serviceRunning = true;
        audio.audioCacheService.requestFile("Audio63274_cache.dat");
        Audio63274.getPendingIndex();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        audio.serviceRunning = false;
        Audio63274.clearCacheService(audio);
        Audio63274.getPendingIndex();
    }
}

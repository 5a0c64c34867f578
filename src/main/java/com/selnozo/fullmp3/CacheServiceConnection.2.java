/*
 * On binding, stores the cache service on the activity, marks it bound and asks the service for
 * the fixed file "Audio63424_cache.dat"; on disconnection, clears the flag and passes the loss to
 * onCacheServiceLost. Both paths finish by calling currentPlaybackMode on the activity class.
 */
package com.selnozo.fullmp3;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection implements ServiceConnection {
    final Audio63424 audio;

    CacheServiceConnection(Audio63424 audio) {
        this.audio = audio;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder rawBinder) {
        AudioCacheBinder binder = (AudioCacheBinder) rawBinder;
        audio.audioCacheService = (AudioCacheService) binder.getService();
        audio.serviceBound = true;
        audio.audioCacheService.requestFile("Audio63424_cache.dat");
        Audio63424.currentPlaybackMode();
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        audio.serviceBound = false;
        Audio63424.onCacheServiceLost(audio);
        Audio63424.currentPlaybackMode();
    }
}

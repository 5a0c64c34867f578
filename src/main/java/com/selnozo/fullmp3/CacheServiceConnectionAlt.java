/*
 * Tracks the binding to the cache service for Audio63896. On connect it takes the service from the
 * ServiceBinder, sets cacheBound, asks for "Audio63896_cache.dat" and calls
 * Audio63896.access$4800(). On disconnect it clears cacheBound and calls access$7800 then
 * access$4800.
 */
package com.selnozo.fullmp3;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * ServiceConnection for AudioCacheService binding.
 */
final class CacheServiceConnectionAlt implements ServiceConnection {
    final Audio63896 audio;

    CacheServiceConnectionAlt(Audio63896 audio) {
        this.audio = audio;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The cast needs the IBinder to be a ServiceBinder, or it throws ClassCastException.
        ServiceBinder binder = (ServiceBinder) service;
        audio.cacheService = (AudioCacheService) binder.getService();
        audio.cacheBound = true;
        audio.cacheService.requestFile("Audio63896_cache.dat");
        Audio63896.access$4800();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        audio.cacheBound = false;
        Audio63896.access$7800(audio);
        Audio63896.access$4800();
    }
}

/*
 * Applies the cache loader's result broadcasts to the owning service's shared fields, and only
 * when the reported file name equals the service's loadingFile, so results for any other file are
 * ignored. A LOADED result replaces the service's cache with the parcelled map and records its
 * name in cacheFileName. It then re-emits the event and clears the loading state. CANCELLED and
 * ERROR only re-emit the event and clear the loading state.
 */
package com.selnozo.fullmp3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheLoaderReceiver extends BroadcastReceiver {
    final AudioCacheService service;

    public AudioCacheService$AudioCacheLoaderReceiver(AudioCacheService service) {
        super();
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if("com.selnozo.fullmp3.AudioCacheLoader.broadcast.LOADED".equals(action)) {
            String filename = intent.getStringExtra("com.selnozo.fullmp3.extra.FILENAME");
            // A null or non-matching name, for example one from a load that another loadCache call
            // has since replaced in loadingFile, leaves every service field untouched.
            if(filename != null && filename.equals(service.loadingFile)) {
                service.cacheFileName = filename;
                service.cache = (AudioCacheMap)intent.getParcelableExtra("com.selnozo.fullmp3.extra.AUDIO_CACHE");

                // If requestFile queued this same file while a save was running, the queue entry
                // is dropped so the saver receiver does not load it a second time.
                if(filename.equals(service.pendingPath))
                    service.pendingPath = "";

                // The new map gets a CacheLoadListener, not the CacheMapListener that onCreate
                // attached to the map it replaces.
                service.cache.setCacheListener(new CacheLoadListener(this));
                service.broadcastLoaded(filename);
                service.loading = false;
                service.loadingFile = "";
            }
        } else if("com.selnozo.fullmp3.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
            String filename = intent.getStringExtra("com.selnozo.fullmp3.extra.FILENAME");
            if(filename != null && filename.equals(service.loadingFile)) {
                service.broadcastCancelled(filename);
                service.loading = false;
                service.loadingFile = "";
            }
        } else if("com.selnozo.fullmp3.AudioCacheLoader.broadcast.ERROR".equals(action)) {
            String filename = intent.getStringExtra("com.selnozo.fullmp3.extra.FILENAME");
            if(filename != null && filename.equals(service.loadingFile)) {
                service.broadcastError();
                service.loading = false;
                service.loadingFile = "";
            }
        }
    }
}

/*
 * Applies the cache saver's result broadcasts to the owning service, again only when the reported
 * file name equals the service's savingFile. Saved, cancelled and error outcomes each re-emit a
 * matching service broadcast and clear the saving state. Each outcome then starts the load that
 * requestFile deferred in pendingPath. Saving therefore always ends by loading the requested file,
 * whether or not the save succeeded.
 */
package com.selnozo.fullmp3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheSaverReceiver extends BroadcastReceiver {
    final AudioCacheService service;

    public AudioCacheService$AudioCacheSaverReceiver(AudioCacheService service) {
        super();
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if("com.selnozo.fullmp3.AudioCacheSaver.broadcast.SAVED".equals(action)) {
            String filename = intent.getStringExtra("com.selnozo.fullmp3.extra.FILENAME");
            if(filename != null && filename.equals(service.savingFile)) {
                service.broadcastSaved(filename);
                service.saving = false;
                service.savingFile = "";

                // Example: with cacheFileName "a.dat", requestFile("b.dat") sets pendingPath to
                // "b.dat" and saves "a.dat"; SAVED for "a.dat" lands here and calls
                // loadCache("b.dat").
                if(service.pendingPath != null && service.pendingPath.length() > 0) {
                    service.loadCache(service.pendingPath);
                    // loadCache already clears pendingPath when it starts this file, but it skips
                    // that step when the same file is already loading, so the queue is emptied
                    // here as well.
                    service.pendingPath = "";
                }
            }
        } else if("com.selnozo.fullmp3.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
            String filename = intent.getStringExtra("com.selnozo.fullmp3.extra.FILENAME");
            if(filename != null && filename.equals(service.savingFile)) {
                service.broadcastCancelled(filename);
                service.saving = false;
                service.savingFile = "";

                // Same deferred load as after a successful save; a cancelled save still moves on
                // to the requested file.
                if(service.pendingPath != null && service.pendingPath.length() > 0) {
                    service.loadCache(service.pendingPath);
                    service.pendingPath = "";
                }
            }
        } else if("com.selnozo.fullmp3.AudioCacheSaver.broadcast.ERROR".equals(action)) {
            String filename = intent.getStringExtra("com.selnozo.fullmp3.extra.FILENAME");
            if(filename != null && filename.equals(service.savingFile)) {
                service.broadcastError();
                service.saving = false;
                service.savingFile = "";

                // An error while saving also proceeds to the pending load, so the old cache file
                // may not hold the latest state.
                if(service.pendingPath != null && service.pendingPath.length() > 0) {
                    service.loadCache(service.pendingPath);
                    service.pendingPath = "";
                }
            }
        }
    }
}

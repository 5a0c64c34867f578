/*
 * Turns the file downloader's progress broadcasts into cache item updates and re-emits them as the
 * service's own broadcasts. Every branch requires a non-empty source URI that the service's cache
 * already holds as an item, so downloads for URIs the cache does not know about change nothing.
 * DOWNLOADING and DOWNLOADED are passed on with the target path, and DOWNLOADED also carries the
 * autoplay flag. CANCELLED only updates the item's status. ERROR sends the downloader's message
 * when one is present and a generic error otherwise.
 */
package com.selnozo.fullmp3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$FileDownloaderReceiver extends BroadcastReceiver {
    final AudioCacheService service;

    public AudioCacheService$FileDownloaderReceiver(AudioCacheService service) {
        super();
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if("com.selnozo.fullmp3.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
            String fromUri = intent.getStringExtra("com.selnozo.fullmp3.extra.FROM_URI");
            // hasItem is called on service.cache directly, so a broadcast arriving after onDestroy
            // has set the cache to null would throw here.
            if(fromUri != null && fromUri.length() > 0 && service.cache.hasItem(fromUri)) {
                String toPath = intent.getStringExtra("com.selnozo.fullmp3.extra.TO_PATH");
                service.cache.setItemStatus(fromUri, CacheState.DOWNLOADING);
                service.broadcastDownloading(fromUri, toPath);
            }
        }

        if("com.selnozo.fullmp3.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
            String fromUri = intent.getStringExtra("com.selnozo.fullmp3.extra.FROM_URI");
            if(fromUri != null && fromUri.length() > 0 && service.cache.hasItem(fromUri)) {
                String toPath = intent.getStringExtra("com.selnozo.fullmp3.extra.TO_PATH");
                // The downloaded flag is set before the status so that listeners reacting to the
                // DOWNLOADED status already see the flag.
                service.cache.setItemDownloaded(fromUri, true);
                service.cache.setItemStatus(fromUri, CacheState.DOWNLOADED);
                // Autoplay is copied through from the request made in requestDownload, where it
                // was put into the downloader intent.
                boolean autoplay = intent.getBooleanExtra("com.selnozo.fullmp3.extra.AUTOPLAY", false);
                service.broadcastDownloaded(fromUri, toPath, autoplay);
            }
        } else if("com.selnozo.fullmp3.FileDownloader.broadcast.CANCELLED".equals(action)) {
            String fromUri = intent.getStringExtra("com.selnozo.fullmp3.extra.FROM_URI");
            if(fromUri != null && fromUri.length() > 0 && service.cache.hasItem(fromUri)) {
                // No service broadcast is sent for a cancelled download; only the item status
                // records it.
                service.cache.setItemStatus(fromUri, CacheState.CANCELLED);
            }
        } else if("com.selnozo.fullmp3.FileDownloader.broadcast.ERROR".equals(action)) {

            String fromUri = intent.getStringExtra("com.selnozo.fullmp3.extra.FROM_URI");
            if(fromUri != null && fromUri.length() > 0 && service.cache.hasItem(fromUri)) {
                service.cache.setItemStatus(fromUri, CacheState.ERROR);
                String errorMessage = intent.getStringExtra("com.selnozo.fullmp3.extra.ERROR_MESSAGE");
                // An empty message counts as absent; broadcastError then sends an empty FILE
                // extra, so the failing URI is not reported in that case.
                if(errorMessage != null && errorMessage.length() > 0)
                    service.broadcastErrorMessage(fromUri, errorMessage);
                else
                    service.broadcastError();
            }
        }
    }
}

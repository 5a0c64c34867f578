/*
 * Reconciles each playlist row's cache entry with the user's cache settings and the playback
 * service, off the UI thread, and reports whether it wrote anything. doInBackground walks
 * audio.playlist once and reads and writes entries through audio.audioCacheService. When
 * audio.audioService is set, it also takes the current item and player state from it; otherwise it
 * only checks downloaded flags. The returned Boolean reaches onPostExecute, which redraws the list
 * only if something changed and the task was not cancelled.
 */
package com.selnozo.fullmp3;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background task that refreshes cache states for playlist items.
 */
final class BackgroundTask extends AsyncTask {
    /**
     * No constructor sets this, so it must be assigned before execute; doInBackground dereferences
     * it at once.
     */
    Audio64571 audio;

    @Override
    protected Object doInBackground(Object[] params) {
        // Set after each setItemDownloaded or setItemStatus call; a download request alone leaves
        // it false.
        boolean changed = false;
        // With no playlist or cache service there is nothing to reconcile, so the result is false
        // and the list is not redrawn.
        if (audio.playlist == null || audio.audioCacheService == null) {
            return new Boolean(false);
        }

        // Get cache preferences once
        boolean cachingEnabled = CachePreferences.isCachingEnabled();
        boolean autoDownload = CachePreferences.isAutoDownloadEnabled();

        if (audio.audioService != null) {
            // If the screen's playlist is not the one the service plays, currentItem is
            // AudioItem.empty(). isCurrentItem is only read together with isCurrentPlaylist, so no
            // row counts as current.
            boolean isCurrentPlaylist = audio.playlist.isSameAs(audio.audioService.getPlaylist());
            AudioItem currentItem = isCurrentPlaylist ? audio.audioService.getCurrentItem() : AudioItem.empty();
            int playlistSize = audio.playlist.size();

            // Cancellation is checked before each row, so a cancelled pass stops between rows.
            for (int k = 0; k < playlistSize && !isCancelled(); k++) {
                AudioItem item = audio.playlist.getItem(k);
                if (item == null) continue;

                String itemId = item.getUri();
                boolean isCurrentItem = AudioItem.isSameItem(item, currentItem);

                // Rows without a cache entry go straight to the current-item update below.
                if (audio.audioCacheService.hasItem(itemId)) {
                    CacheItem cacheItem = audio.audioCacheService.getCacheItem(itemId);

                    // Clear the downloaded flag unless caching is enabled and the item still checks out
                    if (cacheItem.isDownloaded()) {
                        // Example: with caching on and audio.isCached true the flag stays; with
                        // caching off it is cleared and isCached is never called, because && stops
                        // at the first false.
                        boolean shouldUnmark = !(cachingEnabled &&
                            audio.isCached(itemId));
                        if (shouldUnmark) {
                            audio.audioCacheService.setItemDownloaded(itemId, false);
                            changed = true;
                        }
                    }

                    // Trigger auto-download if enabled
                    CacheState status = cacheItem.getState();
                    // With auto-download off, a QUEUED status matches neither branch and is left
                    // as is. The download request does not set changed.
                    if (autoDownload && status == CacheState.QUEUED) {
                        if (item.isCacheable() && !audio.isCached(item.getUri())) {
                            audio.audioCacheService.requestDownload(item.getUri(), false, false);
                        }
                    } else if (status == CacheState.PLAYING || status == CacheState.STREAMING) {
                        // A playing or streaming state left on any row other than the current one,
                        // or on the current one once the player has stopped, is reset to stopped.
                        if (!isCurrentPlaylist || !isCurrentItem
                                || !(audio.audioService.isPlaying() || audio.audioService.isPaused())) {
                            // On the current row this fires only when the service is neither
                            // playing nor paused, and the block below writes nothing in that
                            // state, so STOPPED stands.
                            audio.audioCacheService.setItemStatus(itemId, CacheState.STOPPED);
                            changed = true;
                        }
                    }
                }

                // Update status of currently playing item
                if (isCurrentPlaylist && isCurrentItem) {
                    // Streaming while playing gives STREAMING, other playing gives PLAYING, paused
                    // gives PAUSED, and anything else writes nothing. changed is set even when the
                    // entry already held that state, so any pass that finds the current row
                    // playing or paused redraws the list.
                    boolean newStatus = audio.audioService.isPlaying();
                    if (newStatus) {
                        if (audio.audioService.isStreaming()) {
                            audio.audioCacheService.setItemStatus(itemId, CacheState.STREAMING);
                            changed = true;
                        } else {
                            audio.audioCacheService.setItemStatus(itemId, CacheState.PLAYING);
                            changed = true;
                        }
                    } else if (audio.audioService.isPaused()) {
                        audio.audioCacheService.setItemStatus(itemId, CacheState.PAUSED);
                        changed = true;
                    }
                }
            }
        } else {
            // Basic cache management without playback
            int playlistSize = audio.playlist.size();
            // Without the playback service, no states are touched and no downloads are requested;
            // only downloaded flags are cleared, by the same rule as above.
            for (int k = 0; k < playlistSize && !isCancelled(); k++) {
                AudioItem item = audio.playlist.getItem(k);
                if (item == null) continue;

                String itemId = item.getUri();
                if (audio.audioCacheService.hasItem(itemId)) {
                    CacheItem cacheItem = audio.audioCacheService.getCacheItem(itemId);
                    if (cacheItem.isDownloaded()) {
                        boolean shouldUnmark = !(cachingEnabled &&
                            audio.isCached(itemId));
                        if (shouldUnmark) {
                            audio.audioCacheService.setItemDownloaded(itemId, false);
                            changed = true;
                        }
                    }
                }
            }
        }
        return new Boolean(changed);
    }

    @Override
    protected void onCancelled() {
    }

    @Override
    protected void onPostExecute(Object res) {
        Boolean changed = (Boolean) res;
        if (!isCancelled() && changed.booleanValue()) {
            // The adapter must be a BaseAdapter; notifyDataSetChanged makes the list rebuild its
            // rows from the new cache states.
            BaseAdapter adapter = (BaseAdapter) audio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}

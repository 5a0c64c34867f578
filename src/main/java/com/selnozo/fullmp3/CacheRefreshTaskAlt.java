package com.selnozo.fullmp3;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background task that refreshes cache states for playlist items.
 */
final class CacheRefreshTaskAlt extends AsyncTask {
    Audio63892 audio;

    @Override
    protected Object doInBackground(Object[] objArr) {
        // Set whenever a cache state is written, so the list is only redrawn when something
        // changed.
        boolean changed = false;
        // Returns false when either the playlist or the cache service is missing, so nothing is
        // touched.
        if (audio.playlist == null || audio.cacheService == null) {
            return new Boolean(false);
        }

        // Get cache preferences once
        boolean cachingEnabled = CachePreferences.isCachingEnabled();
        boolean autoDownload = CachePreferences.isAutoDownloadEnabled();

        if (audio.audioService != null) {
            // When this list is not the one the service plays, an empty item is used as current,
            // so no row matches as current.
            boolean isCurrentPlaylist = audio.playlist.isSameAs(audio.audioService.getPlaylist());
            AudioItem currentItem = isCurrentPlaylist ? audio.audioService.getCurrentItem() : AudioItem.empty();
            int playlistSize = audio.playlist.size();

            // Stops early on cancel, and any state changes already written are kept.
            for (int k = 0; k < playlistSize && !isCancelled(); k++) {
                AudioItem item = audio.playlist.getItem(k);
                // Null entries are skipped, so a sparse playlist does not stop the pass.
                if (item == null) continue;

                String itemId = item.getId();
                boolean isCurrentItem = item.isSameAs(currentItem);

                if (audio.cacheService.hasItem(itemId)) {
                    CacheItem cacheItem = audio.cacheService.getCacheItem(itemId);

                    // Clear the downloaded flag unless caching is enabled and the item still checks out
                    if (cacheItem.isDownloaded()) {
                        // A downloaded mark is kept only when caching is on and the helper accepts
                        // the id; if caching is off, every mark is cleared.
                        boolean shouldUnmark = !(cachingEnabled &&
                            Audio63892.access$3400(audio, itemId));
                        if (shouldUnmark) {
                            audio.cacheService.setItemDownloaded(itemId, false);
                            changed = true;
                        }
                    }

                    // Trigger auto-download if enabled
                    CacheState status = cacheItem.getStatus();
                    // Queued items are only sent for download when they can be downloaded and
                    // their cache is not yet complete.
                    if (autoDownload && status == CacheState.QUEUED) {
                        if (item.isDownloadable() && !item.getCacheInfo().isComplete()) {
                            // Requesting a download does not set changed, so it alone does not
                            // redraw the list.
                            audio.cacheService.requestDownload(item.getId(), false, false);
                        }
                    } else if (status == CacheState.PLAYING || status == CacheState.STREAMING) {
                        // A playing or streaming state left on any row other than the current one
                        // is reset to stopped.
                        if (!isCurrentPlaylist || !isCurrentItem) {
                            audio.cacheService.setItemStatus(itemId, CacheState.STOPPED);
                            changed = true;
                        }
                    }
                }

                // Update status of currently playing item
                if (isCurrentPlaylist && isCurrentItem) {
                    boolean newStatus = audio.audioService.isPlaying();
                    if (newStatus) {
                        if (audio.audioService.isStreaming()) {
                            audio.cacheService.setItemStatus(itemId, CacheState.STREAMING);
                            changed = true;
                        } else {
                            audio.cacheService.setItemStatus(itemId, CacheState.PLAYING);
                            changed = true;
                        }
                    } else if (audio.audioService.isPaused()) {
                        audio.cacheService.setItemStatus(itemId, CacheState.PAUSED);
                        changed = true;
                    }
                }
            }
        } else {
            // Basic cache management without playback
            int playlistSize = audio.playlist.size();
            for (int k = 0; k < playlistSize && !isCancelled(); k++) {
                AudioItem item = audio.playlist.getItem(k);
                if (item == null) continue;

                String itemId = item.getId();
                if (audio.cacheService.hasItem(itemId)) {
                    CacheItem cacheItem = audio.cacheService.getCacheItem(itemId);
                    if (cacheItem.isDownloaded()) {
                        boolean shouldUnmark = !(cachingEnabled &&
                            Audio63892.access$3400(audio, itemId));
                        if (shouldUnmark) {
                            audio.cacheService.setItemDownloaded(itemId, false);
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
        // A cancelled task never refreshes the list, even if it wrote changes before stopping.
        if (!isCancelled() && changed.booleanValue()) {
            BaseAdapter adapter = (BaseAdapter) audio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}

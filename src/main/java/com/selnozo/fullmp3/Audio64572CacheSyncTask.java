/*
 * Runs off the UI thread and walks the owner's playlist, correcting each entry's downloaded flag
 * and playback state in the cache service; the UI thread then refreshes the list adapter only if
 * something changed. When the audio service is bound, the item it is currently playing from this
 * same list gets PLAYING, STREAMING or PAUSED. When it is not bound, only the downloaded flags are
 * corrected. Cancellation is checked before each item, so a cancelled run stops early.
 */
package com.selnozo.fullmp3;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Syncs the cache service's item states with the playlist and with the
 * player's current item. The result tells whether any state was changed.
 */
final class Audio64572CacheSyncTask extends 
    AsyncTask<Object, Integer, Boolean> {

    @Override
    protected final Boolean doInBackground(Object... params) {

        boolean updated = false;
        // Without a playlist or a cache service nothing is checked and the result is false.
        if ((owner.playlist != null) && (owner.audioCacheService != null)) {
            // The preferences are read once per run, so a change made mid-run takes effect on the
            // next sync.
            boolean cachingEnabled = CachePreferences.isCachingEnabled();
            boolean autoDownload = CachePreferences.isAutoDownloadEnabled();
            if (owner.audioService != null) {
                // When the service holds a different list, cur is the empty item, and the sameList
                // checks below skip every current-item branch.
                boolean sameList = owner.playlist.isSameAs(
                    owner.audioService.getPlaylist());
                AudioItem cur =
                    sameList ? owner.audioService.getCurrentItem() : 
                        AudioItem.empty();
                int ix = 0;
                for (int len = owner.playlist.size(); ix < len; ++ix) {
                    // Stops the loop after cancel(true); changes already written to the cache
                    // service stay in place.
                    if (isCancelled())
                        break;
                    AudioItem item = owner.playlist.getItem(ix);
                    if (item != null) {
                        String id = item.getUri();
                        boolean isCurrent = AudioItem.isSameItem(item, cur);
                        if (owner.audioCacheService.hasItem(id)) {
                            CacheItem cacheItem = 
                                owner.audioCacheService.getCacheItem(id);
                            // Saved entries are marked not downloaded unless caching is on and
                            // the item is in use.
                            if (cacheItem.isDownloaded() && 
                                !(cachingEnabled && Audio64572.isCached(owner, id))) {
                                owner.audioCacheService.setItemDownloaded(
                                    id, false);
                                updated = true;
                            }
                            CacheState state = cacheItem.getState();
                            // With auto-download on, a queued item that streams and is not complete is
                            // requested again.
                            if (autoDownload && (state == CacheState.QUEUED)) {
                                if (item.isCacheable() && 
                                    !Audio64572.isCached(owner, item.getUri())) {
                                    owner.audioCacheService.requestDownload(
                                        item.getUri(), false, false);
                                }
                            }
                            else if (((state == CacheState.PLAYING) || 
                                (state == CacheState.STREAMING)) && 
                                (!sameList || !isCurrent
                                || !(owner.audioService.isPlaying() || owner.audioService.isPaused()))) {
                                // A PLAYING or STREAMING entry becomes STOPPED unless it is the
                                // service's current item in this list and the service is playing
                                // or paused. For example, once playback has stopped, a leftover
                                // PLAYING entry is reset here.
                                owner.audioCacheService.setItemStatus(
                                    id, CacheState.STOPPED);
                                updated = true;
                            }
                        }
                        // This runs even when hasItem(id) was false, so the current item's live
                        // state is written whether or not the cache service already had an entry
                        // for it.
                        if (sameList && isCurrent) {
                            if (owner.audioService.isPlaying()) {
                                if (owner.audioService.isStreaming()) {
                                    owner.audioCacheService.setItemStatus(
                                        id, CacheState.STREAMING);
                                    updated = true;
                                }
                                else {
                                    owner.audioCacheService.setItemStatus(
                                        id, CacheState.PLAYING);
                                    updated = true;
                                }
                            }
                            else if (owner.audioService.isPaused()) {
                                owner.audioCacheService.setItemStatus(
                                    id, CacheState.PAUSED);
                                updated = true;
                            }
                        }
                    }
                }
            }
            else {
                // The audio service is unbound, so no entry counts as current; only the
                // downloaded-flag rule from above is applied.
                int ix = 0;
                for (int len = owner.playlist.size(); ix < len; ++ix) {
                    if (isCancelled())
                        break;
                    AudioItem item = owner.playlist.getItem(ix);
                    if (item != null) {
                        String id = item.getUri();
                        if (owner.audioCacheService.hasItem(id) && 
                            owner.audioCacheService.getCacheItem(id).isDownloaded()
                            && 
                            !(cachingEnabled && 
                            Audio64572.isCached(owner, id))) {
                            owner.audioCacheService.setItemDownloaded(
                                id, false);
                            updated = true;
                        }
                    }
                }
            }
        }

        // True means at least one entry in the cache service was changed.
        return new Boolean(updated);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Boolean result) {
        if (!isCancelled()) {
            if (result.booleanValue() == true) {
                // The cast requires the owner's list adapter to be a BaseAdapter; with no adapter
                // set, the refresh is skipped.
                BaseAdapter adapter = 
                    (BaseAdapter) owner.getListAdapter();
                if (adapter != null) adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Must be set by the creator before execute.
     */
    Audio64572 owner;    
}

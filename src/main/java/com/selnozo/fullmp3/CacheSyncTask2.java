/*
 * On a background thread, checks each playlist item's cache entry against the player state and the
 * two cache settings, then refreshes the list adapter on the UI thread if anything changed. With
 * an audio service bound, it clears stale downloaded flags, submits queued downloads, stops
 * entries that show playing or streaming but are not the live current item, and sets the current
 * item's state from the player. Without the service it only clears downloaded flags. Cancelling
 * ends either loop early and skips the refresh.
 */
package com.selnozo.fullmp3;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Brings the cache states of the playlist items in line with the player and reports whether any changed.
final class CacheSyncTask2 extends AsyncTask<Object, Object, Object> {
    /**
     * Must be set before execute(), or doInBackground throws NullPointerException.
     */
    Audio63422 audio;

    @Override
    protected final Object doInBackground(Object[] params) {
        // Stays false when the playlist or cache service is missing, so onPostExecute does
        // nothing.
        boolean changed = false;
        if ((this.audio.playlist != null) && (this.audio.cacheService != null)) {
            // Both settings are read once, so all items in one pass see the same values.
            boolean cachingEnabled = CachePreferences.isCachingEnabled();
            boolean downloadsAllowed = CachePreferences.isAutoDownloadEnabled();
            if (this.audio.audioService != null) {
                AudioItem currentItem;

                // The current item is used only when the service plays this same playlist;
                // otherwise AudioItem.empty() stands in, which matches no item.
                boolean samePlaylist = this.audio.playlist.isSameAs(this.audio.audioService.getPlaylist());
                if (samePlaylist)
                    currentItem = this.audio.audioService.getCurrentItem();
                else
                    currentItem = AudioItem.empty();
                int items = this.audio.playlist.size();
                // Items are read by position, and a null item is skipped.
                for (int position = 0; (position < items) && (!isCancelled()); position++) {
                    AudioItem item = this.audio.playlist.getItem(position);
                    if (item != null) {
                        String key = item.getUri();
                        boolean isCurrent = AudioItem.isSameItem(item, currentItem);
                        // An item the cache service does not know skips these checks but can still
                        // be marked by the current-item block below.
                        if (this.audio.cacheService.hasItem(key)) {
                            CacheItem cacheItem = this.audio.cacheService.getCacheItem(key);
                            // The flag is cleared unless caching is on and this item is still
                            // playing.
                            if ((cacheItem.isDownloaded()) && !(cachingEnabled && Audio63422.isCached(audio, key))) {
                                this.audio.cacheService.setItemDownloaded(key, false);
                                changed = true;
                            }
                            CacheState cacheState = cacheItem.getState();
                            // Queued items are sent to the cache service only when downloads are
                            // allowed and the item is cacheable but not yet cached.
                            if ((downloadsAllowed) && (cacheState == CacheState.QUEUED)) {
                                if ((item.isCacheable()) && (!Audio63422.isCached(audio, item.getUri())))
                                    this.audio.cacheService.requestDownload(item.getUri(), false, false);
                            } else if (((cacheState == CacheState.PLAYING) || (cacheState == CacheState.STREAMING)) && ((!samePlaylist) || (!isCurrent)
                                    || !(this.audio.audioService.isPlaying() || this.audio.audioService.isPaused()))) {
                                this.audio.cacheService.setItemStatus(key, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // The current item follows the service: STREAMING or PLAYING while
                        // playing, PAUSED while paused, and unchanged otherwise; changed is set
                        // even if the state was already the same.
                        if ((samePlaylist) && (isCurrent))
                            if (this.audio.audioService.isPlaying())
                                if (this.audio.audioService.isStreaming()) {
                                    this.audio.cacheService.setItemStatus(key, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    this.audio.cacheService.setItemStatus(key, CacheState.PLAYING);
                                    changed = true;
                                }
                            else if (this.audio.audioService.isPaused()) {
                                this.audio.cacheService.setItemStatus(key, CacheState.PAUSED);
                                changed = true;
                            }
                    }
                }
            } else {
                int items = this.audio.playlist.size();
                for (int position = 0; (position < items) && (!isCancelled()); position++) {
                    AudioItem item = this.audio.playlist.getItem(position);
                    if (item != null) {
                        String key = item.getUri();
                        // Without a player, only stale downloaded flags are cleared and states are
                        // left alone.
                        if ((this.audio.cacheService.hasItem(key)) && (this.audio.cacheService.getCacheItem(key).isDownloaded()) && !(cachingEnabled && Audio63422.isCached(audio, key))) {
                            this.audio.cacheService.setItemDownloaded(key, false);
                            changed = true;
                        }
                    }
                }
            }
        }
        // Boxed so onPostExecute can read it back as a Boolean.
        return new Boolean(changed);
    }

    @Override
    protected final  void onPostExecute(Object result) {
        Boolean changed = (Boolean) result;
        // Runs on the UI thread; a cancelled task or a pass with no change leaves the list as it
        // is.
        if ((!isCancelled()) && (changed.booleanValue())) {
            BaseAdapter listAdapter = (BaseAdapter) this.audio.getListAdapter();
            if (listAdapter != null)
                listAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected final void onCancelled() {
    }
}

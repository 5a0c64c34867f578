/*
 * Performs row-by-row cache reconciliation for the Audio63423 activity, keyed by each item's URI,
 * and redraws the list from onPostExecute when the pass reports a change. Its audio field is not
 * set here and must be assigned before execute. A playing or streaming entry is kept only on the
 * current track while the player is playing or paused, and a queued item is requested only when
 * cacheable and not already cached.
 */
package com.selnozo.fullmp3;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask extends AsyncTask {
    Audio63423 audio;

    @Override
    protected void onCancelled() {
    }

    @Override
    protected void onPostExecute(Object result) {
        Boolean listChanged = (Boolean) result;
        // No redraw after cancellation, whatever the pass returned.
        if (!isCancelled() && listChanged.booleanValue()) {
            BaseAdapter adapter = (BaseAdapter) audio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    // Brings the cache entries of the playlist in line with the player; returns whether the list must be redrawn.
    @Override
    protected Object doInBackground(Object[] params) {
        boolean listChanged = false;
        // There is nothing to reconcile without a playlist or cache service, so false is returned.
        if (audio.playlist == null || audio.cacheService == null) {
            listChanged = false;
        } else {
            boolean wifiAvailable;
            boolean networkAvailable;
            // Both network checks run once per pass; every row uses these values.
            if (NetworkUtils.isWifiConnected()) {
                wifiAvailable = true;
            } else {
                wifiAvailable = false;
            }
            if (NetworkUtils.isNetworkAvailable()) {
                networkAvailable = true;
            } else {
                networkAvailable = false;
            }
            int i;
            if (audio.audioService != null) {
                // A row can only be the live track when activity and player share a playlist;
                // otherwise rows are matched against AudioItem.empty().
                boolean samePlaylist = audio.playlist.isSameAs(audio.audioService.getPlaylist());
                AudioItem currentItem;
                if (samePlaylist) {
                    currentItem = audio.audioService.getCurrentItem();
                } else {
                    currentItem = AudioItem.empty();
                }
                i = 0;
                int listSize = audio.playlist.size();
                // The loop checks cancellation per row and returns whatever it changed before
                // stopping.
                while (i < listSize && !isCancelled()) {
                    AudioItem item = audio.playlist.getItem(i);
                    if (item != null) {
                        // The URI serves as the cache key for every lookup and update in this
                        // pass.
                        String itemKey = item.getUri();
                        boolean isCurrentTrack = AudioItem.isSameItem(item, currentItem);
                        if (audio.cacheService.hasItem(itemKey)) {
                            CacheItem cacheInfo = audio.cacheService.getCacheItem(itemKey);
                            // The downloaded flag stays only with Wi-Fi on and the item cached per
                            // isCached; for example, with Wi-Fi off a downloaded entry becomes
                            // false and the list is redrawn.
                            if (!cacheInfo.isDownloaded() || (wifiAvailable && Audio63423.isCached(audio, itemKey))) {
                            } else {
                                AudioCacheService cacheService = audio.cacheService;
                                boolean downloaded = false;
                                cacheService.setItemDownloaded(itemKey, downloaded);
                                listChanged = true;
                            }
                            CacheState cacheState = cacheInfo.getState();

                            if (networkAvailable && cacheState == CacheState.QUEUED)  {
                                // queued remote items are handed to the cache for download
                                if (!item.isCacheable() || Audio63423.isCached(audio, item.getUri())) {
                                } else {
                                    // Requests download of a cacheable item not yet cached; the
                                    // two false arguments are passed to the cache service as
                                    // given.
                                    audio.cacheService.requestDownload(item.getUri(), false, false);
                                }
                            } else if (cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) {
                                // The state is kept only for the current track of the shared
                                // playlist with the player playing or paused; any other case, such
                                // as a row that is not the current track, falls to STOPPED.
                                if (samePlaylist && isCurrentTrack
                                        && (audio.audioService.isPlaying() || audio.audioService.isPaused())) {
                                } else {
                                    audio.cacheService.setItemStatus(itemKey, CacheState.STOPPED);
                                    listChanged = true;
                                }
                            }
                        }
                        // The current track then takes its live state; when it is neither playing
                        // nor paused it was set to STOPPED above.
                        if (samePlaylist && isCurrentTrack) {
                            if (audio.audioService.isPlaying()) {
                                if (audio.audioService.isStreaming()) {
                                    audio.cacheService.setItemStatus(itemKey, CacheState.STREAMING);
                                    listChanged = true;
                                } else {
                                    audio.cacheService.setItemStatus(itemKey, CacheState.PLAYING);
                                    listChanged = true;
                                }
                            } else if (audio.audioService.isPaused()) {
                                audio.cacheService.setItemStatus(itemKey, CacheState.PAUSED);
                                listChanged = true;
                            }
                        }
                    }
                    i++;
                }
            } else {
                // With no player bound, only downloaded flags are checked, under the same Wi-Fi
                // and isCached rule.
                i = 0;
                int listSize = audio.playlist.size();
                while (i < listSize && !isCancelled()) {
                    AudioItem item = audio.playlist.getItem(i);
                    if (item != null) {
                        String itemKey = item.getUri();
                        if (audio.cacheService.hasItem(itemKey) && audio.cacheService.getCacheItem(itemKey).isDownloaded() && (!wifiAvailable || !Audio63423.isCached(audio, itemKey))) {
                            audio.cacheService.setItemDownloaded(itemKey, false);
                            listChanged = true;
                        }
                    }
                    i++;
                }
            }
        }
        return new Boolean(listChanged);
    }
}

/*
 * Runs a reconciliation pass over every playlist row off the UI thread and, back on it, redraws
 * the list only when the pass changed a cache entry. The pass reads the activity's playlist, cache
 * service and audio service through the audio field, which is never set here and must be assigned
 * before execute. With the player bound it clears unwanted downloaded flags, requests queued
 * remote downloads and resets stale playing states; without it only downloaded flags are cleared.
 */
package com.selnozo.fullmp3;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncAsyncTask extends AsyncTask {
    Audio63424 audio;

    @Override
    protected void onCancelled() {
    }

    @Override
    protected void onPostExecute(Object result) {
        Boolean listChanged = (Boolean) result;
        // A cancelled task skips the redraw even if its pass already changed entries.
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
        // A missing playlist or cache service yields false without touching any entry.
        if (audio.playlist == null || audio.audioCacheService == null) {
            listChanged = false;
        } else {
            boolean wifiAvailable;
            boolean networkAvailable;
            // Network state is sampled once, so every row in the pass sees the same snapshot.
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
                // The player's current item is used only when both lists match; otherwise rows are
                // compared with AudioItem.empty().
                boolean samePlaylist = audio.playlist.matches(audio.audioService.getPlaylist());
                AudioItem currentItem;
                if (samePlaylist) {
                    currentItem = audio.audioService.getCurrentItem();
                } else {
                    currentItem = AudioItem.empty();
                }
                i = 0;
                int listSize = audio.playlist.size();
                // Cancellation is checked before each row, so a cancelled pass stops early yet
                // still returns what it changed.
                while (i < listSize && !isCancelled()) {
                    AudioItem item = audio.playlist.getItem(i);
                    if (item != null) {
                        String itemKey = item.getKey();
                        boolean isCurrentTrack = item.isSameAs(currentItem);
                        if (audio.audioCacheService.hasItem(itemKey)) {
                            CacheItem cacheInfo = audio.audioCacheService.getCacheItem(itemKey);
                            // A downloaded entry keeps its flag only with Wi-Fi connected and the
                            // item in use; for example, a downloaded entry with Wi-Fi off has its
                            // flag cleared and the list is marked changed.
                            if (!cacheInfo.isDownloaded() || (wifiAvailable && Audio63424.isItemInUse(audio, itemKey))) {
                            } else {
                                AudioCacheService cacheService = audio.audioCacheService;
                                boolean downloaded = false;
                                cacheService.setItemDownloaded(itemKey, downloaded);
                                listChanged = true;
                            }
                            CacheState cacheState = cacheInfo.getState();

                            // Only a queued entry whose item is remote and whose source is not
                            // local is requested, and only while a network is available.
                            if (networkAvailable && cacheState == CacheState.QUEUED)  {
                                // queued remote items are handed to the cache for download
                                if (!item.isRemote() || item.getSource().isLocal()) {
                                } else {
                                    audio.audioCacheService.requestDownload(item.getKey(), false, false);
                                }
                            } else if (cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) {
                                // A playing or streaming state survives only on the player's
                                // current track; on any other row it becomes STOPPED.
                                if (samePlaylist && isCurrentTrack) {
                                } else {
                                    audio.audioCacheService.setItemStatus(itemKey, CacheState.STOPPED);
                                    listChanged = true;
                                }
                            }
                        }
                        // The current track then takes STREAMING or PLAYING while the player
                        // plays, PAUSED while paused, and no new status otherwise.
                        if (samePlaylist && isCurrentTrack) {
                            if (audio.audioService.isPlaying()) {
                                if (audio.audioService.isStreaming()) {
                                    audio.audioCacheService.setItemStatus(itemKey, CacheState.STREAMING);
                                    listChanged = true;
                                } else {
                                    audio.audioCacheService.setItemStatus(itemKey, CacheState.PLAYING);
                                    listChanged = true;
                                }
                            } else if (audio.audioService.isPaused()) {
                                audio.audioCacheService.setItemStatus(itemKey, CacheState.PAUSED);
                                listChanged = true;
                            }
                        }
                    }
                    i++;
                }
            } else {
                // With no player bound, only the downloaded-flag rule above runs; queued and
                // playing states are not touched.
                i = 0;
                int listSize = audio.playlist.size();
                while (i < listSize && !isCancelled()) {
                    AudioItem item = audio.playlist.getItem(i);
                    if (item != null) {
                        String itemKey = item.getKey();
                        if (audio.audioCacheService.hasItem(itemKey) && audio.audioCacheService.getCacheItem(itemKey).isDownloaded() && (!wifiAvailable || !Audio63424.isItemInUse(audio, itemKey))) {
                            audio.audioCacheService.setItemDownloaded(itemKey, false);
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

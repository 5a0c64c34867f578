/*
 * Runs a background pass that reconciles each item of Audio63273's playlist with the cache service
 * and, when it is bound, the audio service. Downloaded flags are cleared unless the
 * keep-playing-cached preference protects an item in use. Queued streamable items get download
 * requests, stale PLAYING or STREAMING marks become STOPPED, and the service's current item is
 * marked STREAMING, PLAYING or PAUSED. The Boolean result tells onPostExecute whether to refresh
 * the list adapter on the UI thread.
 */
package com.selnozo.fullmp3;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class MainPlayerRefreshCacheTask extends AsyncTask {

    MainPlayerRefreshCacheTask() {
    }

    /**
     * Must be assigned before execute(), because doInBackground dereferences it without a null
     * check.
     */
    Audio63273 audio;

    // Syncs the cache states of the playlist items with the player; returns whether anything changed.
    @Override
    protected final Object doInBackground(Object params[]) {
        boolean flag = false;
        if (audio.playlist != null && audio.audioCacheService != null) {
            // Both preferences are read once per pass, so every item is judged with the same
            // settings.
            boolean keepPlayingCached = CachePreferences.isKeepPlayingCached();
            boolean cacheEnabled = CachePreferences.isCacheEnabled();
            if (audio.audioService != null) {
                boolean samePlaylist = audio.playlist.isSamePlaylist(audio.audioService.getPlaylist());
                // When the service holds another playlist, an empty item stands in for the current
                // one, and the status step below also requires samePlaylist.
                AudioItem currentItem = samePlaylist ? audio.audioService.getCurrentItem() : AudioItem.empty();
                int size = audio.playlist.size();
                int i = 0;
                // Cancellation is checked before each item, so a cancelled pass stops at the next
                // item boundary.
                while (i < size && !isCancelled()) {
                    AudioItem albumItem = audio.playlist.getItem(i);
                    if (albumItem != null) {
                        String audioPath = albumItem.getPath();
                        boolean equal = albumItem.isSameItem(currentItem);
                        if (audio.audioCacheService.hasItem(audioPath)) {
                            CacheItem cacheItem = audio.audioCacheService.getCacheItem(audioPath);
                            // Example: with keepPlayingCached false, every downloaded item is
                            // cleared; with it true, an item for which isItemInUse returns true
                            // keeps its flag.
                            if (cacheItem.isDownloaded() && (!keepPlayingCached || !Audio63273.isItemInUse(audio, audioPath))) {
                                audio.audioCacheService.setItemDownloaded(audioPath, false);
                                flag = true;
                            }
                            CacheState state = cacheItem.getState();
                            if (cacheEnabled && state == CacheState.QUEUED) {
                                if (albumItem.isStreamable() && !albumItem.getSource().isEmpty()) {
                                    // A download request alone does not set flag. With the cache
                                    // disabled, a QUEUED item falls through to the next test,
                                    // which does not match it.
                                    audio.audioCacheService.requestDownload(albumItem.getPath(), false, false);
                                }
                            } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!samePlaylist || !equal)) {
                                // A PLAYING or STREAMING mark on an item that is no longer the
                                // service's current one, for example after the service moves on,
                                // is reset here.
                                audio.audioCacheService.setItemStatus(audioPath, CacheState.STOPPED);
                                flag = true;
                            }
                        }
                        // Runs even when the cache has no entry for the path, and after the stop
                        // step, so the current item ends with its live state; an item neither
                        // playing nor paused is left unchanged.
                        if (samePlaylist && equal) {
                            if (audio.audioService.isPlaying()) {
                                if (audio.audioService.isStreaming()) {
                                    audio.audioCacheService.setItemStatus(audioPath, CacheState.STREAMING);
                                    flag = true;
                                } else {
                                    audio.audioCacheService.setItemStatus(audioPath, CacheState.PLAYING);
                                    flag = true;
                                }
                            } else if (audio.audioService.isPaused()) {
                                audio.audioCacheService.setItemStatus(audioPath, CacheState.PAUSED);
                                flag = true;
                            }
                        }
                    }
                    i++;
                }
            } else {
                // Without an audio service, only downloaded flags are reconciled and states are
                // left as they are.
                int size = audio.playlist.size();
                int i = 0;
                while (i < size && !isCancelled()) {
                    AudioItem albumItem = audio.playlist.getItem(i);
                    if (albumItem != null) {
                        String audioPath = albumItem.getPath();
                        if (audio.audioCacheService.hasItem(audioPath)) {
                            CacheItem cacheItem = audio.audioCacheService.getCacheItem(audioPath);
                            if (cacheItem.isDownloaded() && (!keepPlayingCached || !Audio63273.isItemInUse(audio, audioPath))) {
                                audio.audioCacheService.setItemDownloaded(audioPath, false);
                                flag = true;
                            }
                        }
                    }
                    i++;
                }
            }
        } else {
            flag = false;
            if (audio.playlist != null) {
                if (audio.audioCacheService != null) {
                    flag = false;
                }
            }
        }
        return new Boolean(flag);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        // A false result or a cancelled task skips the refresh, so the list is redrawn only when a
        // status changed.
        if (!isCancelled() && ((Boolean) result).booleanValue()) {
            BaseAdapter listAdapter = (BaseAdapter) audio.getListAdapter();
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        }
    }
}

/*
 * Runs a background pass over Audio63274's playlist that brings each item's cache entry in line
 * with the preferences and, if one is bound, the audio service. It clears downloaded flags unless
 * an item in use is protected, requests downloads for queued streamable items, resets stale
 * PLAYING or STREAMING marks to STOPPED, and stamps the service's current item with its live
 * state. onPostExecute redraws the list adapter on the UI thread only when doInBackground reports
 * a change.
 */
package com.selnozo.fullmp3;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class MainPlayerStatusRefreshTask extends AsyncTask {

    MainPlayerStatusRefreshTask() {
    }

    /**
     * Has to be set before execute(), because the background pass reads it with no null check.
     */
    Audio63274 audio;

    // Syncs the cache states of the playlist items with the player; returns whether anything changed.
    @Override
    protected final Object doInBackground(Object params[]) {
        boolean flag = false;
        if (audio.playlist != null && audio.audioCacheService != null) {
            // Both preferences are read once, so one setting applies to the whole pass.
            boolean keepPlayingCached = CachePreferences.isKeepPlayingCached();
            boolean cacheEnabled = CachePreferences.isCacheEnabled();
            if (audio.audioService != null) {
                boolean samePlaylist = audio.playlist.isSamePlaylist(audio.audioService.getPlaylist());
                // If the service plays a different playlist, an empty item replaces the current
                // one, and the status step further down needs samePlaylist as well.
                AudioItem currentItem = samePlaylist ? audio.audioService.getCurrentItem() : AudioItem.empty();
                int size = audio.playlist.size();
                int i = 0;
                // isCancelled() is tested before each item, so cancelling ends the walk at the
                // next item.
                while (i < size && !isCancelled()) {
                    AudioItem audioItem = audio.playlist.getItem(i);
                    if (audioItem != null) {
                        String audioPath = audioItem.getPath();
                        boolean equal = audioItem.isSameItem(currentItem);
                        if (audio.audioCacheService.hasItem(audioPath)) {
                            CacheItem cacheItem = audio.audioCacheService.getCacheItem(audioPath);
                            // Example: keepPlayingCached false clears every downloaded item;
                            // keepPlayingCached true spares an item whose isItemInUse is true.
                            if (cacheItem.isDownloaded() && (!keepPlayingCached || !Audio63274.isItemInUse(audio, audioPath))) {
                                audio.audioCacheService.setItemDownloaded(audioPath, false);
                                flag = true;
                            }
                            CacheState state = cacheItem.getState();
                            if (cacheEnabled && state == CacheState.QUEUED) {
                                if (audioItem.isStreamable() && !audioItem.getSource().isEmpty()) {
                                    // Requesting a download does not set flag. If caching is off,
                                    // a QUEUED item moves on to the following test and does not
                                    // match it.
                                    audio.audioCacheService.requestDownload(audioItem.getPath(), false, false);
                                }
                            } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!samePlaylist || !equal)) {
                                // An item still marked PLAYING or STREAMING that is no longer the
                                // service's current item, such as the previous track, is set to
                                // STOPPED.
                                audio.audioCacheService.setItemStatus(audioPath, CacheState.STOPPED);
                                flag = true;
                            }
                        }
                        // Applies even without a cache entry, and after the stop step, so the
                        // current item keeps its live state; if the service is neither playing nor
                        // paused, nothing is written.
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
                // With no audio service bound, only the downloaded flags are handled here.
                int size = audio.playlist.size();
                int i = 0;
                while (i < size && !isCancelled()) {
                    AudioItem audioItem = audio.playlist.getItem(i);
                    if (audioItem != null) {
                        String audioPath = audioItem.getPath();
                        if (audio.audioCacheService.hasItem(audioPath)) {
                            CacheItem cacheItem = audio.audioCacheService.getCacheItem(audioPath);
                            if (cacheItem.isDownloaded() && (!keepPlayingCached || !Audio63274.isItemInUse(audio, audioPath))) {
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
        // Nothing changed or the task was cancelled, so the adapter is not notified.
        if (!isCancelled() && ((Boolean) result).booleanValue()) {
            BaseAdapter listAdapter = (BaseAdapter) audio.getListAdapter();
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        }
    }

}

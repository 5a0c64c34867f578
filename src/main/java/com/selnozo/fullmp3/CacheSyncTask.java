/*
 * Runs one background pass over the activity's playlist that brings cache entries in line with the
 * player. Stale entries are removed unless protected, queued entries may start downloading, and
 * states are rewritten to match the audio service. doInBackground returns whether any entry
 * changed, and onPostExecute then refreshes the list adapter.
 */
package com.selnozo.fullmp3;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask extends AsyncTask {

	CacheSyncTask() {
		super();
	}

	@Override
	protected final Object doInBackground(Object aobj[]) {
		boolean cacheChanged;
		// Both the playlist and the cache service are needed; if either is null the pass touches
		// nothing and reports no change.
		if (activity.playlist != null && activity.audioCacheService != null) {
			boolean keepHistory = CachePreferences.keepHistory();
			boolean autoDownload = CachePreferences.autoDownload();
			if (activity.audioService != null) {
				boolean isCurrentPlaylist =
					activity.playlist.isSame(activity.audioService.getPlaylist());
				// For a playlist the service is not playing, an empty item is compared instead, so
				// isSelected is false for every row.
				AudioItem audioitem =
					isCurrentPlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
				int playlistSize = activity.playlist.size();
				cacheChanged = false;
				for (int i = 0; i < playlistSize && !isCancelled(); i++) {
					AudioItem audioItem = activity.playlist.get(i);
					if (audioItem != null) {
						String cacheKey = audioItem.getId();
						boolean isSelected = audioItem.matches(audioitem);
						if (activity.audioCacheService.contains(cacheKey)) {
							CacheItem cacheItem =
								activity.audioCacheService.get(cacheKey);
							if (cacheItem.isStale()) {
								// With keepHistory off every stale entry is removed; with it on,
								// Audio63255.access$3400 decides per key.
								boolean protectedItem =
									keepHistory
										&& Audio63255.access$3400(activity,
											cacheKey);
								if (!protectedItem) {
									activity.audioCacheService.remove(cacheKey,
										false);
									cacheChanged = true;
								}
							}
							CacheState cacheState = cacheItem.getState();
							// Example: with autoDownload on, a QUEUED entry whose item is
							// downloadable and not complete gets a download call. A PLAYING or
							// STREAMING entry that is not the selected item of the current
							// playlist is set to STOPPED.
							if (autoDownload
								&& cacheState == CacheState.QUEUED) {
								if (audioItem.isDownloadable() && !audioItem.getDownload().isComplete()) {
									activity.audioCacheService.download(
										audioItem.getId(), false,
										false);
								}
							} else if ((cacheState == CacheState.PLAYING
								|| cacheState == CacheState.STREAMING)
								&& (!isCurrentPlaylist || !isSelected)) {
								activity.audioCacheService.setState(cacheKey,
									CacheState.STOPPED);
								cacheChanged = true;
							}
						}
						// This runs whether or not the key was found above: while playing the
						// selected item becomes STREAMING or PLAYING, when paused it becomes
						// PAUSED, otherwise it is left alone.
						if (isCurrentPlaylist && isSelected) {
							if (activity.audioService.isPlaying()) {
								if (activity.audioService.isStreaming()) {
									activity.audioCacheService.setState(cacheKey,
										CacheState.STREAMING);
									cacheChanged = true;
								} else {
									activity.audioCacheService.setState(cacheKey,
										CacheState.PLAYING);
									cacheChanged = true;
								}
							} else if (activity.audioService.isPaused()) {
								activity.audioCacheService.setState(cacheKey,
									CacheState.PAUSED);
								cacheChanged = true;
							}
						}
					}
				}

			} else {
				// With no audio service only stale entries are handled, under the same keepHistory
				// rule.
				int playlistSize = activity.playlist.size();
				cacheChanged = false;
				for (int i = 0; i < playlistSize && !isCancelled(); i++) {
					AudioItem audioItem = activity.playlist.get(i);
					if (audioItem != null) {
						String cacheKey = audioItem.getId();
						if (activity.audioCacheService.contains(cacheKey)) {
							CacheItem cacheItem =
								activity.audioCacheService.get(cacheKey);
							if (cacheItem.isStale()) {
								boolean protectedItem =
									keepHistory
										&& Audio63255.access$3400(activity,
											cacheKey);
								if (!protectedItem) {
									activity.audioCacheService.remove(cacheKey,
										false);
									cacheChanged = true;
								}
							}
						}
					}
				}

			}
		} else {
			if (activity.playlist != null
				&& activity.audioCacheService == null) {
			}
			cacheChanged = false;
		}
		return new Boolean(cacheChanged);
	}

	@Override
	protected final void onCancelled() {
	}

	@Override
	protected final void onPostExecute(Object obj) {
		Boolean boolean1 = (Boolean) obj;
		// A cancelled task, or a pass that changed nothing, skips the adapter refresh.
		if (!isCancelled() && boolean1.booleanValue()) {
			BaseAdapter baseadapter =
				(BaseAdapter) activity.getListAdapter();
			if (baseadapter != null) {
				baseadapter.notifyDataSetChanged();
			}
		}
	}

	Audio63255 activity;
}

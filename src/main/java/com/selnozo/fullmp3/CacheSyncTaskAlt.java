/*
 * Runs one background pass that brings the playlist's cache entries, keyed by item uri, in line
 * with the player. Downloaded entries lose their downloaded flag unless protected, queued entries
 * may be requested for download, and states follow the audio service. doInBackground returns
 * whether anything changed, and onPostExecute refreshes the list adapter only then. If the
 * playlist or cache service is null nothing happens, and without an audio service only the
 * downloaded-flag step runs.
 */
package com.selnozo.fullmp3;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTaskAlt extends AsyncTask {

	CacheSyncTaskAlt() {
		super();
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		boolean cacheChanged;
		if (activity.playlist != null && activity.audioCacheService != null) {
			boolean cachingEnabled = CachePreferences.isCachingEnabled();
			boolean autoDownload = CachePreferences.isAutoDownloadEnabled();
			if (activity.audioService != null) {
				boolean isCurrentPlaylist =
					activity.playlist.isSameAs(activity.audioService.getPlaylist());
				AudioItem currentItem =
					isCurrentPlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
				int playlistSize = activity.playlist.size();
				cacheChanged = false;
				for (int i = 0; i < playlistSize && !isCancelled(); i++) {
					AudioItem audioItem = activity.playlist.getItem(i);
					if (audioItem != null) {
						String cacheKey = audioItem.getUri();
						boolean isSelected = AudioItem.isSameItem(audioItem, currentItem);
						if (activity.audioCacheService.hasItem(cacheKey)) {
							CacheItem cacheItem =
								activity.audioCacheService.getCacheItem(cacheKey);
							if (cacheItem.isDownloaded()) {
								// When caching is on, the activity decides which stale entries
								// are protected from eviction.
								boolean protectedItem =
									cachingEnabled
										&& Audio63262.isCached(activity,
											cacheKey);
								// The entry is kept and only its downloaded flag is cleared; with
								// caching disabled this happens to every downloaded entry.
								if (!protectedItem) {
									activity.audioCacheService.setItemDownloaded(cacheKey,
										false);
									cacheChanged = true;
								}
							}
							CacheState cacheState = cacheItem.getState();
							// Example: a PLAYING entry for the selected item of the current
							// playlist is set to STOPPED when the service is neither playing nor
							// paused. The block below then leaves it STOPPED, because neither of
							// its branches applies.
							if (autoDownload
								&& cacheState == CacheState.QUEUED) {
								// A request is made only for cacheable items that
								// Audio63262.isCached reports as not cached.
								if (audioItem.isCacheable() && !Audio63262.isCached(activity, audioItem.getUri())) {
									activity.audioCacheService.requestDownload(
										audioItem.getUri(), false,
										false);
								}
							} else if ((cacheState == CacheState.PLAYING
								|| cacheState == CacheState.STREAMING)
								&& (!isCurrentPlaylist || !isSelected
									|| !(activity.audioService.isPlaying() || activity.audioService.isPaused()))) {
								activity.audioCacheService.setItemStatus(cacheKey,
									CacheState.STOPPED);
								cacheChanged = true;
							}
						}
						// The selected item of the playing playlist takes its state from the
						// service: STREAMING or PLAYING while playing, PAUSED when paused.
						if (isCurrentPlaylist && isSelected) {
							if (activity.audioService.isPlaying()) {
								if (activity.audioService.isStreaming()) {
									activity.audioCacheService.setItemStatus(cacheKey,
										CacheState.STREAMING);
									cacheChanged = true;
								} else {
									activity.audioCacheService.setItemStatus(cacheKey,
										CacheState.PLAYING);
									cacheChanged = true;
								}
							} else if (activity.audioService.isPaused()) {
								activity.audioCacheService.setItemStatus(cacheKey,
									CacheState.PAUSED);
								cacheChanged = true;
							}
						}
					}
				}

			} else {
				int playlistSize = activity.playlist.size();
				cacheChanged = false;
				for (int i = 0; i < playlistSize && !isCancelled(); i++) {
					AudioItem audioItem = activity.playlist.getItem(i);
					if (audioItem != null) {
						String cacheKey = audioItem.getUri();
						if (activity.audioCacheService.hasItem(cacheKey)) {
							CacheItem cacheItem =
								activity.audioCacheService.getCacheItem(cacheKey);
							if (cacheItem.isDownloaded()) {
								boolean protectedItem =
									cachingEnabled
										&& Audio63262.isCached(activity,
											cacheKey);
								if (!protectedItem) {
									activity.audioCacheService.setItemDownloaded(cacheKey,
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
		Boolean changed = (Boolean) obj;
		// No refresh happens after a cancel or when nothing changed.
		if (!isCancelled() && changed.booleanValue()) {
			BaseAdapter adapter =
				(BaseAdapter) activity.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	Audio63262 activity;
}

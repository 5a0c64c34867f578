/*
 * Walks the screen's playlist in the background and makes the cache service's records for each
 * item agree with storage, network and playback. Items marked downloaded whose file can't be
 * confirmed are marked not downloaded. Queued items are requested for download when the network is
 * up. Playing and streaming marks are corrected against the playback service. doInBackground
 * reports whether any record changed, and onPostExecute refreshes the list only in that case. The
 * audio field must be assigned before execute, as CacheServiceConnection7 does.
 */
package com.selnozo.fullmp3;

import android.os.AsyncTask;
import android.os.Environment;
import android.widget.BaseAdapter;

final class LoadTask extends AsyncTask {
	Audio63899 audio;

	protected final Object doInBackground(Object[] params) {
		boolean changed;
		// Without a playlist or cache service, nothing is checked and the result is false.
		if ((this.audio.playlist != null) && (this.audio.cacheService != null)) {
			boolean storageAvailable = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
			boolean networkAvailable = NetworkUtils.isNetworkAvailable();
			if (this.audio.audioService != null) {
				boolean samePlaylist = this.audio.playlist.isSameAs(this.audio.audioService.getPlaylist());
				// When the service holds another playlist, every item's isCurrent is computed
				// against AudioItem.empty().
				AudioItem currentItem = samePlaylist ? this.audio.audioService.getCurrentItem() : AudioItem.empty();
				int count = this.audio.playlist.size();
				changed = false;
				// isCancelled is checked on every pass, so a cancel stops the walk before the next
				// item; any records already changed stay changed.
				for (int index = 0; (index < count) && (!isCancelled()); index++) {
					AudioItem item = this.audio.playlist.getItem(index);
					if (item != null) {
						String url = item.getUri();
						boolean isCurrent = AudioItem.isSameItem(item, currentItem);
						if (this.audio.cacheService.hasItem(url)) {
							CacheItem cacheItem = this.audio.cacheService.getCacheItem(url);
							// a downloaded item whose file can't be confirmed is marked as not downloaded
							if (cacheItem.isDownloaded() && !(storageAvailable && this.audio.hasCachedFile(url))) {
								this.audio.cacheService.setItemDownloaded(url, false);
								changed = true;
							}
							CacheState state = cacheItem.getState();
							// A queued item is requested only if the network is up, the item is
							// cacheable and no cached file exists yet.
							if (networkAvailable && state == CacheState.QUEUED) {
								if ((item.isCacheable()) && (!this.audio.hasCachedFile(item.getUri()))) {
									this.audio.cacheService.requestDownload(item.getUri(), false, false);
								}
							} else if (((state == CacheState.PLAYING) || (state == CacheState.STREAMING))
									&& (!samePlaylist || !isCurrent
											|| !(this.audio.audioService.isPlaying() || this.audio.audioService.isPaused()))) {
								// This is reached for an item marked PLAYING or STREAMING that is
								// not the current item of the same playlist, or when the service
								// is neither playing nor paused. For example, a stale PLAYING mark
								// on track 3 while track 5 plays becomes STOPPED.
								this.audio.cacheService.setItemStatus(url, CacheState.STOPPED);
								changed = true;
							}
						}
						// The current item's status comes from the service and overrides any
						// STOPPED set above. It is written even when the cache service had no
						// record for the URL; if the service is neither playing nor paused,
						// nothing is written.
						if (samePlaylist && isCurrent) {
							if (this.audio.audioService.isPlaying()) {
								if (this.audio.audioService.isStreaming()) {
									this.audio.cacheService.setItemStatus(url, CacheState.STREAMING);
									changed = true;
								} else {
									this.audio.cacheService.setItemStatus(url, CacheState.PLAYING);
									changed = true;
								}
							} else if (this.audio.audioService.isPaused()) {
								this.audio.cacheService.setItemStatus(url, CacheState.PAUSED);
								changed = true;
							}
						}
					}
				}
			} else {
				// Without a playback service, only the downloaded flags are checked and play
				// states are left alone.
				int count = this.audio.playlist.size();
				changed = false;
				for (int index = 0; (index < count) && (!isCancelled()); index++) {
					AudioItem item = this.audio.playlist.getItem(index);
					if (item != null) {
						String url = item.getUri();
						if ((this.audio.cacheService.hasItem(url)) && (this.audio.cacheService.getCacheItem(url).isDownloaded())
								&& !(storageAvailable && this.audio.hasCachedFile(url))) {
							this.audio.cacheService.setItemDownloaded(url, false);
							changed = true;
						}
					}
				}
			}
		} else {
			changed = false;
		}
		Boolean result = new Boolean(changed);
		return result;
	}

	protected final void onCancelled() {
	}

	protected final void onPostExecute(Object result) {
		Boolean changed = (Boolean) result;
		// A cancelled run skips notifying the adapter, even though its changes were already
		// written to the cache service.
		if ((!isCancelled()) && (changed)) {
			BaseAdapter adapter = (BaseAdapter) this.audio.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}
}

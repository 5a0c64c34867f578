/*
 * Reconciles the cache records for Audio76562's playlist with playback state on a background
 * thread, and redraws the list when something changed. Items are keyed by URI. A downloaded flag
 * is cleared unless caching is enabled and the owner reports the URI cached. QUEUED items are
 * re-requested when auto download is on, and the current item's state follows the player. With no
 * audio service, only the downloaded flags are checked.
 */
package com.selnozo.fullmp3;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class TrackInfoTask extends AsyncTask
{
	Audio76562 owner;

	protected final Object doInBackground(Object[] params)
	{
		// A missing playlist or cache service yields false, so onPostExecute leaves the adapter
		// alone.
		if (this.owner.playlist == null || this.owner.cacheService == null) {
			return new Boolean(false);
		}

		boolean changed = false;

		final boolean cachingEnabled = CachePreferences.isCachingEnabled();
		final boolean autoDownload = CachePreferences.isAutoDownloadEnabled();

		AudioItem item;

		if (this.owner.audioService != null)
		{
			AudioItem currentItem;

			boolean isSamePlaylist = this.owner.playlist.isSameAs(this.owner.audioService.getPlaylist());

			if (isSamePlaylist) {
				currentItem = this.owner.audioService.getCurrentItem();
			}
			else {
				// For a different playlist the current item is AudioItem.empty(). The status block
				// at the end of the loop also requires isSamePlaylist, so no item is marked
				// playing.
				currentItem = AudioItem.empty();
			}

			final int count = this.owner.playlist.size();

			for (int i = 0; i < count; i++)
			{
				// Checked per item, so cancel() stops the walk after the current item. On cancel,
				// AsyncTask calls onCancelled and skips onPostExecute.
				if (isCancelled()) {
					break;
				}

				item = this.owner.playlist.getItem(i);
				if (item == null) {
					continue;
				}

				String key = item.getUri();
				boolean isCurrentItem = AudioItem.isSameItem(item, currentItem);

				if (this.owner.cacheService.hasItem(key))
				{
					CacheItem cacheItem = this.owner.cacheService.getCacheItem(key);

					// A downloaded record is kept only when caching is enabled and isCached(key)
					// is true; every other combination clears the flag and sets changed.
					if (cacheItem.isDownloaded() && !(cachingEnabled && this.owner.isCached(key)))
					{
						this.owner.cacheService.setItemDownloaded(key, false);
						changed = true;
					}

					CacheState state = cacheItem.getState();

					if (autoDownload && state == CacheState.QUEUED)
					{
						// Only cacheable, non-asset items are requested again; requesting does not
						// set changed.
						if (item.isCacheable() && !item.isAsset()) {
							this.owner.cacheService.requestDownload(item.getUri(), false, false);
						}
					}
					else if (state == CacheState.PLAYING || state == CacheState.STREAMING)
					{
						if (!isSamePlaylist || !isCurrentItem
								|| !(this.owner.audioService.isPlaying() || this.owner.audioService.isPaused()))
						{
							// A leftover PLAYING or STREAMING mark becomes STOPPED when the
							// playlists differ, the item is not current, or the player is neither
							// playing nor paused.
							this.owner.cacheService.setItemStatus(key, CacheState.STOPPED);
							changed = true;
						}
					}
				}

				// Applied after the stop rule, so the current item is set to its live state even
				// if it was just marked STOPPED, and even if it has no cache record.
				if (isSamePlaylist && isCurrentItem)
				{
					if (this.owner.audioService.isPlaying())
					{
						if (this.owner.audioService.isStreaming()) {
							this.owner.cacheService.setItemStatus(key, CacheState.STREAMING);
							changed = true;
						}
						else {
							this.owner.cacheService.setItemStatus(key, CacheState.PLAYING);
							changed = true;
						}
					}
					else if (this.owner.audioService.isPaused())
					{
						this.owner.cacheService.setItemStatus(key, CacheState.PAUSED);
						changed = true;
					}
				}
			}
		}
		else
		{
			// Without an audio service only the downloaded flags are reconciled; playback marks
			// are left as they are.
			final int count = this.owner.playlist.size();

			for (int i = 0; i < count; i++)
			{
				if (isCancelled()) {
					break;
				}

				item = this.owner.playlist.getItem(i);
				if (item == null) {
					continue;
				}

				String key = item.getUri();

				if (this.owner.cacheService.hasItem(key) == false)
				{
					continue;
				}

				if (this.owner.cacheService.getCacheItem(key).isDownloaded() &&
						!(cachingEnabled && this.owner.isCached(key)))
				{
					this.owner.cacheService.setItemDownloaded(key, false);
					changed = true;
				}
			}
		}

		return new Boolean(changed);
	}

	@Override
	protected final void onCancelled()
	{
	}

	@Override
	protected final void onPostExecute(Object result)
	{
		Boolean changed = (Boolean) result;

		// changed is true only when a record was written, so passes that change nothing cause no
		// redraw.
		if (!this.isCancelled() && changed)
		{
			final BaseAdapter adapter = (BaseAdapter) this.owner.getListAdapter();

			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}
}

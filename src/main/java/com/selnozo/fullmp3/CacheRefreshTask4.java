/*
 * Brings the cache service's per-item records for the owner's playlist in line with the audio
 * service's playback state, on a background thread. doInBackground walks the playlist item by
 * item. It clears downloaded flags that no longer apply, re-requests queued downloads, and moves
 * PLAYING, STREAMING and PAUSED marks to match the player. onPostExecute redraws the list only
 * when some record was written. The owner's playlist and cacheService are checked for null, and
 * audioService decides which of the two loops runs.
 */
package com.selnozo.fullmp3;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask4 extends AsyncTask
{
	PlaylistActivity owner;
	
	protected final Object doInBackground(Object[] params)
	{
		// With no playlist or cache service there is nothing to reconcile. Returning false keeps
		// onPostExecute from touching the adapter.
		if (this.owner.playlist == null || this.owner.cacheService == null) {
			return new Boolean(false);
		}
		
		boolean changed = false;
		
		final boolean csh = CachePreferences.isCachingEnabled();
		final boolean qe = CachePreferences.isQueueingEnabled();
		
		AudioItem ai;
		
		if (this.owner.audioService != null) 
		{
			AudioItem aai;
			
			boolean isSamePlaylist = this.owner.playlist.isSamePlaylist(this.owner.audioService.getPlaylist());
			
			// When the owner's playlist is not the one the service plays, AudioItem.empty() is
			// used as the current item. The status block at the end of the loop also requires
			// isSamePlaylist, so no item is marked as playing.
			if (isSamePlaylist) {
				aai = this.owner.audioService.getCurrentItem();
			}
			else {
				aai = AudioItem.empty();
			}
			
			final int count = this.owner.playlist.size();
			
			for (int i = 0; i < count; i++)
			{
				// Checked once per item, so cancel() stops the walk after the current item.
				// Records already written stay written, and on cancel AsyncTask calls onCancelled
				// instead of onPostExecute.
				if (isCancelled()) {
					break;
				}
				
				ai = this.owner.playlist.getItem(i);
				if (ai == null) {
					continue;
				}
				
				String key = ai.getKey();
				boolean isCurrentItem = ai.isSameAs(aai);
				
				if (this.owner.cacheService.hasItem(key))
				{
					CacheItem ci = this.owner.cacheService.getCacheItem(key);
					
					// A downloaded record is reset unless caching is enabled and the item is in
					// use. For example, with caching off, every downloaded item in the playlist is
					// reset.
					if (ci.isDownloaded() && !(csh && PlaylistActivity.isItemInUse(this.owner, key)))
					{
						// should not be cached anymore
						this.owner.cacheService.setItemDownloaded(key, false);
						changed = true;
					}
					
					CacheState state = ci.getState();
					
					// With queueing enabled, QUEUED items are requested again, but only if they
					// are downloadable and do not come from a local source.
					if (qe && state == CacheState.QUEUED)
					{
						// should queue up for download
						if (ai.isDownloadable() && !ai.getSource().isLocal()) {
							this.owner.cacheService.requestDownload(ai.getKey(), false, false);
						}
					}					
					else if (state == CacheState.PLAYING || state == CacheState.STREAMING)
					{
						// no longer playing (or an item other than this is now playing if these are in different playlists)
						if (!isSamePlaylist || !isCurrentItem
								|| !(this.owner.audioService.isPlaying() || this.owner.audioService.isPaused()))
						{
							// A leftover PLAYING or STREAMING mark becomes STOPPED when the item
							// is in another playlist, is not the current item, or the player is
							// neither playing nor paused.
							this.owner.cacheService.setItemStatus(key, CacheState.STOPPED);
							changed = true;
						}
					}
				}
				
				// Runs after the stop rule, so the current item ends up STREAMING, PLAYING or
				// PAUSED even if it was just set to STOPPED. It also runs for keys the cache
				// service has no record of.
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
		// no audio service connected: only reset downloaded items
		else
		{
			// Without an audio service the playback state is unknown, so only the downloaded-flag
			// rule is applied.
			final int c = this.owner.playlist.size();
			
			for (int i = 0; i < c; i++)
			{
				if (isCancelled()) {
					break;
				}
				
				ai = this.owner.playlist.getItem(i);
				if (ai == null) {
					continue;
				}
				
				String key = ai.getKey();
				
				if (this.owner.cacheService.hasItem(key) == false)
				{
					continue;
				}
				
				if (this.owner.cacheService.getCacheItem(key).isDownloaded() &&
						!(csh && PlaylistActivity.isItemInUse(this.owner, key)))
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
		
		// changed is true only when at least one record was written, so passes that change nothing
		// skip the redraw.
		if (!this.isCancelled() && changed) 
		{		
			// update all visible cache state icons of all list items
			BaseAdapter adapter = (BaseAdapter) this.owner.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}
}

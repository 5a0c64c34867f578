/*
 * Brings the cache service's record for each track in Audio63425's playlist in line with network
 * conditions and with what the player is doing, on a background thread. doInBackground returns a
 * Boolean that is true when at least one record was changed. onPostExecute reads that Boolean on
 * the UI thread and calls notifyDataSetChanged on the list adapter unless the task was cancelled.
 * The activity field is read without a null check, so it must be assigned before execute.
 */
package com.selnozo.fullmp3;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheUpdateTask extends AsyncTask
{
  /**
   * Set by the caller before execute; every method dereferences it.
   */
  Audio63425 activity;

  // Drops cache entries whose files are gone and syncs each entry's state with the player
  @Override
  protected final Object doInBackground(Object[] paramArrayOfObject)
  {
    boolean bool;
    // With no playlist or no cache service there is nothing to check, and the result is false.
    if ((this.activity.playlist != null) && (this.activity.cacheService != null))
    {
      // Network state is read once per run, so a change during the loop is only seen on the next
      // run.
      boolean available = NetworkUtils.isAvailable();
      boolean canDownload = NetworkUtils.canDownload();
      if (this.activity.audioService != null)
      {
        // When the player holds a different playlist, currentItem is AudioItem.empty(), so no
        // entry here counts as the current track.
        boolean samePlaylist = this.activity.playlist.isSameAs(this.activity.audioService.getPlaylist());
        AudioItem currentItem = samePlaylist ? this.activity.audioService.getCurrentItem() : AudioItem.empty();
        int count = this.activity.playlist.size();
        bool = false;
        // The size is read once, and isCancelled is checked before each item, so a cancel stops
        // the loop between items.
        for (int i = 0; (i < count) && (!isCancelled()); i++)
        {
          AudioItem localAudioItem = this.activity.playlist.get(i);
          if (localAudioItem != null)
          {
            String str = localAudioItem.getUrl();
            boolean isCurrent = localAudioItem.isSameAs(currentItem);
            if (this.activity.cacheService.hasItem(str))
            {
              CacheItem localCacheItem = this.activity.cacheService.getCacheItem(str);
              // A cached entry is marked uncached unless the network is available and access$3400
              // accepts the URL. With no network at all, every cached entry in the list is
              // cleared.
              if ((localCacheItem.isCached()) && (!(available && Audio63425.access$3400(this.activity, str))))
              {
                this.activity.cacheService.setCached(str, false);
                bool = true;
              }
              CacheItemState state = localCacheItem.getState();
              // Queued entries are downloaded only when canDownload holds and the item is
              // cacheable and not from a local source; requestDownload leaves bool unchanged.
              if ((canDownload) && (state == CacheItemState.QUEUED))
              {
                if ((localAudioItem.isCacheable()) && (!localAudioItem.getSource().isLocal()))
                  this.activity.cacheService.requestDownload(localAudioItem.getUrl(), false, false);
              }
              else if (((state == CacheItemState.PLAYING) || (state == CacheItemState.STREAMING)) && ((!samePlaylist) || (!isCurrent)))
              {
                // An entry still marked PLAYING or STREAMING that is not the player's current item
                // is reset to STOPPED.
                this.activity.cacheService.setState(str, CacheItemState.STOPPED);
                bool = true;
              }
            }
            // The current item's state is set from the player even if hasItem was false for its
            // URL; a stopped player leaves it unchanged.
            if ((samePlaylist) && (isCurrent))
            {
              if (this.activity.audioService.isPlaying())
              {
                if (this.activity.audioService.isStreaming())
                {
                  this.activity.cacheService.setState(str, CacheItemState.STREAMING);
                  bool = true;
                }
                else
                {
                  this.activity.cacheService.setState(str, CacheItemState.PLAYING);
                  bool = true;
                }
              }
              else if (this.activity.audioService.isPaused())
              {
                this.activity.cacheService.setState(str, CacheItemState.PAUSED);
                bool = true;
              }
            }
          }
        }
      }
      else
      {
        // With no audio service only the cached flags are checked; play states are left as they
        // are.
        int count = this.activity.playlist.size();
        bool = false;
        for (int i = 0; (i < count) && (!isCancelled()); i++)
        {
          AudioItem localAudioItem = this.activity.playlist.get(i);
          if (localAudioItem != null)
          {
            String str = localAudioItem.getUrl();
            if ((this.activity.cacheService.hasItem(str)) && (this.activity.cacheService.getCacheItem(str).isCached()) && (!(available && Audio63425.access$3400(this.activity, str))))
            {
              this.activity.cacheService.setCached(str, false);
              bool = true;
            }
          }
        }
      }
    }
    else
    {
      if (this.activity.playlist != null)
      {
        AudioCacheService localAudioCacheService = this.activity.cacheService;
      }
      bool = false;
    }
    return new Boolean(bool);
  }

  @Override
  protected final void onCancelled()
  {
  }

  @Override
  protected final void onPostExecute(Object paramObject)
  {
    boolean bool = ((Boolean)paramObject).booleanValue();
    // Cancelled runs and runs that changed nothing skip the redraw.
    if ((!isCancelled()) && (bool))
    {
      BaseAdapter localBaseAdapter;
      if ((localBaseAdapter = (BaseAdapter)this.activity.getListAdapter()) != null)
        localBaseAdapter.notifyDataSetChanged();
    }
  }
}

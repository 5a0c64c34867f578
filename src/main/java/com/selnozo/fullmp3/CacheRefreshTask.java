/*
 * Scans the activity's playlist on a background thread and brings the cache service's entries back
 * in line with the files actually cached and, when the player service is bound, with the player's
 * current track and state. It reads the activity's mPlaylist, mCacheService and mAudioService
 * directly, so the activity field must be set before execute(). doInBackground returns a Boolean
 * that says whether any entry changed. onPostExecute then runs on the UI thread and asks the list
 * adapter to redraw only if something changed and the task was not cancelled.
 */
package com.selnozo.fullmp3;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask extends AsyncTask
{
    /**
     * Assigned by the creator before execute(); doInBackground uses it without a null check.
     */
    Audio63250 activity;

    @Override
    protected final Object doInBackground(Object[] params)
    {
        // Set to true by every change to a cache entry; it becomes the task's result.
        boolean refreshList = false;

        // If either the playlist or the cache service is missing, nothing is scanned and the
        // result is false.
        if (this.activity.mPlaylist != null && this.activity.mCacheService != null)
        {
            // Both preferences are read once per pass, so a change made during the scan only takes
            // effect on the next pass.
            boolean autoCache = CachePreferences.isCachingEnabled();
            boolean autoDownload = CachePreferences.isAutoDownloadEnabled();

            // With the player service bound, the play states are reconciled as well; otherwise
            // only the downloaded flags are (see the else branch).
            if (this.activity.mAudioService != null)
            {
                // Work out whether the playback player uses this playlist
                boolean isPlaylist =
                    this.activity.mPlaylist.isSameAs(this.activity.mAudioService.getPlaylist());

                // Get the currently playing track if it's in this playlist, otherwise
                // an empty track item
                AudioItem playingTrack =
                    isPlaylist ? this.activity.mAudioService.getCurrentItem() : AudioItem.empty();

                // isCancelled() is checked before each item, so a cancelled task stops part-way
                // through a long playlist.
                int numTracks = this.activity.mPlaylist.size();

                for (int index = 0; (index < numTracks) && !this.isCancelled(); index++)
                {
                    // Get the track item
                    AudioItem item = this.activity.mPlaylist.getItem(index);

                    // Null entries in the playlist are skipped.
                    if (item != null)
                    {
                        // Get the track ID
                        String trackId = item.getUri();

                        // Work out whether this is the current track
                        boolean isCurrentTrack = AudioItem.isSameItem(item, playingTrack);

                        // Check that the track is in the cache
                        if (this.activity.mCacheService.hasItem(trackId))
                        {
                            // Get the cache item
                            CacheItem cacheItem = this.activity.mCacheService.getCacheItem(trackId);

                            // The downloaded flag is cleared when caching is off or the file is no
                            // longer cached. For example, with autoCache false, every entry marked
                            // downloaded is reset even if its file still exists.
                            if (cacheItem.isDownloaded() && !(autoCache && this.activity.isCached(trackId)))
                            {
                                this.activity.mCacheService.setItemDownloaded(trackId, false);
                                refreshList = true;
                            }

                            // The state comes from the entry fetched before setItemDownloaded, so
                            // a reset on the line above does not change which branch runs.
                            CacheState cacheState = cacheItem.getState();

                            // With auto-download on, a queued item that is cache-enabled but has no
                            // file yet is requested.
                            if (autoDownload && cacheState == CacheState.QUEUED)
                            {
                                // A download is requested only for items that allow caching and
                                // have no cached file yet.
                                if (item.isCacheable() && !this.activity.isCached(item.getUri()))
                                {
                                    this.activity.mCacheService.requestDownload(item.getUri(), false, false);
                                }
                            }
                            else
                            {
                                // If it was playing but no longer is, reset to STOPPED
                                if (cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING)
                                {
                                    // An entry still marked PLAYING or STREAMING is reset when
                                    // this playlist is not the one playing, when the item is not
                                    // the current track, or when the player is neither playing nor
                                    // paused. For example, once the player moves on to the next
                                    // track, the old track fails isCurrentTrack and becomes
                                    // STOPPED.
                                    if (!isPlaylist || !isCurrentTrack
                                            || !(this.activity.mAudioService.isPlaying() || this.activity.mAudioService.isPaused()))
                                    {
                                        this.activity.mCacheService
                                            .setItemStatus(trackId, CacheState.STOPPED);
                                        refreshList = true;
                                    }
                                }
                            }
                        }

                        // Check if this is the current track and play/pause state
                        if (isPlaylist && isCurrentTrack)
                        {
                            // This runs whether or not the track has a cache entry, and after the
                            // reset above, so the current track always ends the pass with its live
                            // state. refreshList is set every pass while it plays or is paused.
                            if (this.activity.mAudioService.isPlaying())
                            {
                                if (this.activity.mAudioService.isStreaming())
                                {
                                    this.activity.mCacheService
                                        .setItemStatus(trackId, CacheState.STREAMING);
                                    refreshList = true;
                                }
                                else
                                {
                                    this.activity.mCacheService.setItemStatus(trackId, CacheState.PLAYING);
                                    refreshList = true;
                                }
                            }
                            else if (this.activity.mAudioService.isPaused())
                            {
                                this.activity.mCacheService.setItemStatus(trackId, CacheState.PAUSED);
                                refreshList = true;
                            }
                        }
                    }
                }
            }
            else
            {
                // Without the player service, play states are left unchanged and only stale
                // downloaded flags are cleared.
                int numTracks = this.activity.mPlaylist.size();

                for (int index = 0; ((index < numTracks) && !this.isCancelled()); index++)
                {
                    // Get the track item
                    AudioItem item = this.activity.mPlaylist.getItem(index);

                    if (item != null)
                    {
                        // Get the track ID
                        String trackId = item.getUri();

                        // Check to see if the track is in the cache
                        if (this.activity.mCacheService.hasItem(trackId))
                        {
                            // Get the cache item
                            CacheItem cacheItem = this.activity.mCacheService.getCacheItem(trackId);

                            if (cacheItem.isDownloaded() && !(autoCache && this.activity.isCached(trackId)))
                            {
                                this.activity.mCacheService.setItemDownloaded(trackId, false);
                                refreshList = true;
                            }
                        }
                    }
                }
            }
        }

        // The flag is boxed because this AsyncTask is untyped and returns Object.
        return new Boolean(refreshList);
    }

    /**
     * Does nothing, so the result of a cancelled pass is simply dropped.
     */
    @Override
    protected final void onCancelled()
    {
        // Nothing to do here
    }

    @Override
    protected final void onPostExecute(Object result)
    {
        Boolean refreshList = (Boolean)result;

        // A pass that was cancelled never touches the list, even if entries changed.
        if (!this.isCancelled())
        {
            if (refreshList)
            {
                // Refresh the playlist ListView
                BaseAdapter adapter = (BaseAdapter)this.activity.getListAdapter();

                // The list may have no adapter yet; in that case the redraw is skipped.
                if (adapter != null)
                {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

}

package com.selnozo.fullmp3;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Brings the cache states of the playlist items in line with the player and reports whether any changed.
final class CacheSyncTask2 extends AsyncTask<Object, Object, Object> {
    Audio63422 audio;

    @Override
    protected final Object doInBackground(Object[] params) {
        boolean changed = false;
        if ((this.audio.playlist != null) && (this.audio.cacheService != null)) {
            // Both network checks are made once, so all items in one pass see the same values.
            boolean networkAvailable = NetworkUtils.a();
            boolean downloadsAllowed = NetworkUtils.b();
            if (this.audio.audioService != null) {
                AudioItem currentItem;

                // The current item is used only when the service plays this same playlist;
                // otherwise AudioItem.a() stands in, which matches no item.
                boolean samePlaylist = this.audio.playlist.b(this.audio.audioService.t());
                if (samePlaylist)
                    currentItem = this.audio.audioService.z();
                else
                    currentItem = AudioItem.a();
                int items = this.audio.playlist.c();
                for (int position = 0; (position < items) && (!isCancelled()); position++) {
                    AudioItem item = this.audio.playlist.b(position);
                    if (item != null) {
                        String key = item.b();
                        boolean isCurrent = item.a(currentItem);
                        if (this.audio.cacheService.b(key)) {
                            CacheItem cacheItem = this.audio.cacheService.a(key);
                            // The flag is cleared unless the network is up and this item is still
                            // playing.
                            if ((cacheItem.c()) && !(networkAvailable && audio.isItemPlaying(key))) {
                                this.audio.cacheService.a(key, false);
                                changed = true;
                            }
                            CacheState cacheState = cacheItem.b();
                            // Queued items are sent to the cache service only when downloads are
                            // allowed and l() is true while e().b() is false.
                            if ((downloadsAllowed) && (cacheState == CacheState.QUEUED)) {
                                if ((item.l()) && (!item.e().b()))
                                    this.audio.cacheService.a(item.b(), false, false);
                            } else if (((cacheState == CacheState.PLAYING) || (cacheState == CacheState.STREAMING)) && ((!samePlaylist) || (!isCurrent))) {
                                this.audio.cacheService.a(key, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // The current item's state is set again on every pass, so changed is
                        // reported as true each time it plays or is paused.
                        if ((samePlaylist) && (isCurrent))
                            if (this.audio.audioService.B())
                                if (this.audio.audioService.F()) {
                                    this.audio.cacheService.a(key, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    this.audio.cacheService.a(key, CacheState.PLAYING);
                                    changed = true;
                                }
                            else if (this.audio.audioService.C()) {
                                this.audio.cacheService.a(key, CacheState.PAUSED);
                                changed = true;
                            }
                    }
                }
            } else {
                // Without a playback service, only the stale flags are cleared; the cache states
                // are left unchanged.
                int items = this.audio.playlist.c();
                for (int position = 0; (position < items) && (!isCancelled()); position++) {
                    AudioItem item = this.audio.playlist.b(position);
                    if (item != null) {
                        String key = item.b();
                        if ((this.audio.cacheService.b(key)) && (this.audio.cacheService.a(key).c()) && !(networkAvailable && audio.isItemPlaying(key))) {
                            this.audio.cacheService.a(key, false);
                            changed = true;
                        }
                    }
                }
            }
        } else if (this.audio.playlist != null) {
            AudioCacheService cacheService = this.audio.cacheService;
        }
        return new Boolean(changed);
    }

    @Override
    protected final  void onPostExecute(Object result) {
        Boolean changed = (Boolean) result;
        // The list is redrawn only when some state changed and the task was not cancelled.
        if ((!isCancelled()) && (changed.booleanValue())) {
            BaseAdapter listAdapter = (BaseAdapter) this.audio.getListAdapter();
            if (listAdapter != null)
                listAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected final void onCancelled() {
    }
}

/*
 * Connects PlayerActivity to the audio service and reconciles their playlists. On connect it
 * stores the service, refreshes the seek bar and player views, and restores paused state. It then
 * either gives the activity's playlist to an empty service, or adopts the service's playlist when
 * the two differ. After that it syncs cache and playlist states if needsSync is set, and always
 * updates the connection UI. Disconnect only clears serviceConnected.
 */
package com.selnozo.fullmp3;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection4 implements ServiceConnection
{
    final PlayerActivity activity;

    PlayerServiceConnection4(final PlayerActivity activity)
    {
        this.activity = activity;
    }

    public final void onServiceConnected(final ComponentName name, final IBinder service)
    {
        this.activity.audioService = (AudioService)((ServiceBinder) service).getService();
        this.activity.serviceConnected = true;
        this.activity.refreshSeekBar();
        PlayerActivity.refreshPlayerViews();
        // Only the Paused state needs extra restoration here; the other states rely on the
        // refreshes above.
        if (this.activity.audioService.getState() == PlayerState.Paused)
        {
            PlayerActivity.restorePausedState(this.activity);
        }
        if (this.activity.playlist != null && this.activity.audioService != null)
        {
            Playlist svcPl = this.activity.audioService.getPlaylist();
            // A null or 0-item service playlist is replaced by the activity's, which is then
            // synced and given the current playback mode.
            if (svcPl == null || svcPl.size() == 0)
            {
                this.activity.audioService.setPlaylist(this.activity.playlist);
                this.activity.audioService.syncPlaylist();
                this.activity.audioService.setPlaybackMode(PlayerActivity.currentPlaybackMode());
            }
            else
            {
                // A non-empty service playlist takes precedence. When it differs, both the
                // activity field and the list adapter switch to it.
                if (this.activity.playlist.differsFrom(svcPl))
                {
                    this.activity.playlist = svcPl;
                    this.activity.audioService.syncPlaylist();
                    this.activity.audioService.setPlaybackMode(PlayerActivity.currentPlaybackMode());
                    PlayerActivity.currentPlaybackMode();
                    PlaylistAdapter adapter = (PlaylistAdapter) this.activity.getListAdapter();
                    // The adapter may be absent; then only the playlist field is updated.
                    if (adapter != null)
                    {
                        adapter.setPlaylist(svcPl);
                    }
                }
            }
            PlayerActivity.currentPlaybackMode();
            // Runs after reconciliation, so cache and playlist states are matched against the
            // playlist now in use.
            if (this.activity.needsSync)
            {
                PlayerActivity.syncCacheStates(this.activity);
                PlayerActivity.syncPlaylistStates(this.activity);
            }
        }
        PlayerActivity.updateConnectionUi(this.activity);
    }

    public final void onServiceDisconnected(final ComponentName name)
    {
        // audioService keeps its reference after disconnect; only this flag records the loss.
        this.activity.serviceConnected = false;
    }
}

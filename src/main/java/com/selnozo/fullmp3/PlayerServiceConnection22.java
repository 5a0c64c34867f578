/*
 * Connects PlayerActivity2 to the audio service and reconciles their playlists. On connect it
 * stores the service, refreshes the seek bar and player views, and restores paused state. It then
 * either gives the activity's playlist to a service whose playlist is empty, or adopts the
 * service's playlist when the two differ. After that it syncs cache and playlist states if
 * needsSync is set, and always updates the connection UI. Disconnect only clears serviceConnected.
 */
package com.selnozo.fullmp3;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection22 implements ServiceConnection
{
    final PlayerActivity2 activity;

    PlayerServiceConnection22(final PlayerActivity2 activity)
    {
        this.activity = activity;
    }

    public final void onServiceConnected(final ComponentName name, final IBinder service)
    {
        this.activity.audioService = (AudioService)((ServiceBinder) service).getService();
        this.activity.serviceConnected = true;
        this.activity.refreshSeekBar();
        PlayerActivity2.refreshPlayerViews();
        // Only the Paused state gets extra handling here; the other states rely on the refreshes
        // above.
        if (this.activity.audioService.getState() == PlayerState.Paused)
        {
            PlayerActivity2.restorePausedState(this.activity);
        }
        if (this.activity.playlist != null && this.activity.audioService != null)
        {
            Playlist svcPl = this.activity.audioService.getPlaylist();
            // An absent or empty service playlist is replaced by the activity's. For example, a
            // service holding a 0-item playlist takes the activity's list, is synced, and gets the
            // current playback mode.
            if (svcPl == null || svcPl.size() == 0)
            {
                this.activity.audioService.setPlaylist(this.activity.playlist);
                this.activity.audioService.syncPlaylist();
                this.activity.audioService.setPlaybackMode(PlayerActivity2.currentPlaybackMode());
            }
            else
            {
                // A non-empty service playlist takes precedence. If it differs, the activity field
                // and the list adapter switch to it, so the screen shows the list the service
                // holds.
                if (this.activity.playlist.differsFrom(svcPl))
                {
                    this.activity.playlist = svcPl;
                    this.activity.audioService.syncPlaylist();
                    this.activity.audioService.setPlaybackMode(PlayerActivity2.currentPlaybackMode());
                    PlayerActivity2.currentPlaybackMode();
                    PlaylistAdapter adapter = (PlaylistAdapter) this.activity.getListAdapter();
                    // The adapter may not be attached yet; in that case only the playlist field is
                    // updated.
                    if (adapter != null)
                    {
                        adapter.setPlaylist(svcPl);
                    }
                }
            }
            PlayerActivity2.currentPlaybackMode();
            // Sync runs after the playlists are reconciled, so states are matched against
            // whichever playlist is now in use.
            if (this.activity.needsSync)
            {
                PlayerActivity2.syncCacheStates(this.activity);
                PlayerActivity2.syncPlaylistStates(this.activity);
            }
        }
        PlayerActivity2.updateConnectionUi(this.activity);
    }

    public final void onServiceDisconnected(final ComponentName name)
    {
        // Only the flag is cleared. audioService keeps its reference, so serviceConnected is what
        // reflects the lost connection.
        this.activity.serviceConnected = false;
    }
}

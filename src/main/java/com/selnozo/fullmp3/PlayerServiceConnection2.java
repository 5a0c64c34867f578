package com.selnozo.fullmp3;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds this screen to the playback service and reconciles its playlist with the one the service
 * is already playing.
 */
final class PlayerServiceConnection2 implements ServiceConnection
{
    final Audio63255 activity;

    PlayerServiceConnection2(Audio63255 a)
    {
        this.activity = a;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service)
    {
        // The binder must be a ServiceBinder holding an AudioService, or the cast throws.
        this.activity.audioService = (AudioService)((ServiceBinder)service).getService();
        // Set before the UI updates below so that code they reach sees the service as bound.
        this.activity.bound = true;

        // Populate the seekbar
        this.activity.updateSeekBar();
        Audio63255.access$4000();

        // Check the current state of the playback player
        PlayerState playerState = this.activity.audioService.getPlayerState();

        // If the player is paused set the UI to reflect this
        if (playerState == PlayerState.Paused)
        {
            Audio63255.access$6800(this.activity);
        }

        // Check that the activity playlist and the service are available
        if (this.activity.playlist != null && this.activity.audioService != null)
        {
            // Try and get the playlist from the playback player
            Playlist playbackPlaylist = this.activity.audioService.getPlaylist();

            // Check to see if the playback playlist already exists
            if (playbackPlaylist != null && playbackPlaylist.size() != 0)
            {
                // Check to see if the activity playlist is a subset of the playback playlist
                if (this.activity.playlist.isSubsetOf(playbackPlaylist))
                {
                    // If it is, adopt the playback playlist and update the ListView.
                    this.activity.playlist = playbackPlaylist;
                    // The service's playlist is adopted so an ongoing playback queue is not
                    // replaced when the screen is rebuilt.
                    this.activity.audioService.markPlaylistLoaded();
                    this.activity.audioService.setCurrentTrack(Audio63255.access$4800());
                    Audio63255.access$4800();
                    PlaylistAdapter adapter = (PlaylistAdapter)this.activity.getListAdapter();

                    // The adapter may not exist yet; only the activity field is then updated.
                    if (adapter != null)
                    {
                        adapter.setPlaylist(playbackPlaylist);
                    }
                }
            }
            else
            {
                // Put the activity playlist into the playback player
                this.activity.audioService.setPlaylist(this.activity.playlist);
                // Used when the service has no playlist or an empty one: this screen's list
                // becomes the playback list.
                this.activity.audioService.markPlaylistLoaded();
                this.activity.audioService.setCurrentTrack(Audio63255.access$4800());
            }

            Audio63255.access$4800();

            // A refresh asked for before the service connected is carried out now.
            if (this.activity.refreshPending)
            {
                Audio63255.access$7600(this.activity);
                Audio63255.access$7700(this.activity);
            }
        }

        Audio63255.access$7100(this.activity);
    }

    @Override
    public final void onServiceDisconnected(ComponentName arg1)
    {
        // audioService is not cleared, so callers must test bound rather than null.
        this.activity.bound = false;
    }
}

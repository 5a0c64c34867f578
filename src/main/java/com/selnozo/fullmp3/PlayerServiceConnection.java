package com.selnozo.fullmp3;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the activity to the playback service and reconciles the playlist the activity holds with
 * the one the service is already playing.
 */
final class PlayerServiceConnection implements ServiceConnection
{
    final Audio63250 activity;

    PlayerServiceConnection(Audio63250 activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service)
    {
        // The binder is assumed to be a ServiceBinder wrapping an AudioService; any other binder
        // throws ClassCastException here.
        this.activity.mAudioService = (AudioService)((ServiceBinder)service).getService();
        // Set before the calls below so that any code they reach already sees the activity as
        // bound.
        this.activity.mBound = true;

        // Populate the seekbar
        this.activity.updateSeekBar();

        // Check the current state of the playback player
        PlayerState playerState = this.activity.mAudioService.getState();

        // If the player is paused set the UI to reflect this
        if (playerState == PlayerState.Paused)
        {
            this.activity.startTimeBlink();
        }

        // Check that the activity playlist and the service are available
        if (this.activity.mPlaylist != null && this.activity.mAudioService != null)
        {
            // Try and get the playlist from the playback player
            Playlist playbackPlaylist = this.activity.mAudioService.getPlaylist();

            // Check to see if the playback playlist already exists
            if (playbackPlaylist != null && playbackPlaylist.size() != 0)
            {
                // Check to see if the activity playlist is a subset of the playback playlist
                if (this.activity.mPlaylist.isSameAs(playbackPlaylist))
                {
                    // If it is, adopt the playback playlist and update the ListView.
                    this.activity.mPlaylist = playbackPlaylist;
                    // The service's playlist is kept rather than replaced, so a playing queue
                    // survives the activity being recreated.
                    this.activity.mAudioService.notifyPlaylistChanged();
                    this.activity.mAudioService.setAutoResume(Audio63250.sAutoResume);
                    PlaylistAdapter adapter = (PlaylistAdapter)this.activity.getListAdapter();

                    // The list adapter may not be created yet; in that case only the activity's
                    // reference is updated.
                    if (adapter != null)
                    {
                        adapter.setPlaylist(playbackPlaylist);
                    }
                }
            }
            else
            {
                // Put the activity playlist into the playback player
                this.activity.mAudioService.setPlaylist(this.activity.mPlaylist);
                // Reached when the service has no playlist or an empty one, so the activity's list
                // becomes the playback list.
                this.activity.mAudioService.notifyPlaylistChanged();
                this.activity.mAudioService.setAutoResume(Audio63250.sAutoResume);
            }


            // Work requested before the service connected is run now that the service reference is
            // available.
            if (this.activity.mRefreshPending)
            {
                this.activity.updateList(this.activity.getListView());
                this.activity.updateSeekBar();
            }
        }

        this.activity.updatePlayPauseButtons(this.activity.mAudioService.isPlaying());
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        // Only the flag is cleared; audioService keeps its last reference, so other code should
        // check bound before relying on it.
        this.activity.mBound = false;
    }
}

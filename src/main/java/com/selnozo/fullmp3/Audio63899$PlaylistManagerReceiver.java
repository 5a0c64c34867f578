/*
 * Handles the playlist manager service's results for this activity: a loaded or expanded playlist,
 * a failed load, a save and an error. Loaded and expanded playlists follow the same path: the
 * activity's saved shuffle and repeat modes are laid onto the manager's current playlist, which
 * becomes the activity's playlist, is handed to the audio service and rebinds the list. When the
 * service was playing the activity's previous playlist, or had none, it is also told about the new
 * one. A failed load triggers an expansion, and the refresh spinner is stopped when an expansion
 * finishes or fails.
 */
package com.selnozo.fullmp3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio63899$PlaylistManagerReceiver extends BroadcastReceiver {

    final Audio63899 activity;

    public Audio63899$PlaylistManagerReceiver(Audio63899 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.selnozo.fullmp3.Audio63899.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before activity.playlist is replaced, so it compares the service's playlist
            // with the playlist the screen showed until now; a service with no playlist also
            // counts as the same.
            boolean isSamePlaylist = activity.audioService != null
                    && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSameAs(activity.playlist));
            // Modes come from the activity's preferences because they override whatever modes the
            // loaded playlist carries.
            RepeatMode currentRepeatMode = activity.getRepeatMode();
            PlaylistMode currentPlaylistMode = activity.getPlaylistMode();
            // The manager hands its result over through a static slot rather than in the intent; a
            // null result leaves the screen unchanged.
            Playlist currentPlaylist = Audio63899_PlaylistManager.getCurrentPlaylist();
            if (currentPlaylist != null) {
                activity.playlist = currentPlaylist;
                activity.playlist.setRepeatMode(currentRepeatMode);
                activity.playlist.setPlaylistMode(currentPlaylistMode);
                activity.applyPlaylist(activity.playlist);
                activity.bindListAdapter(activity.getListView());
                activity.updateModes();
                activity.savePlaylist();
                // isSamePlaylist is true only with a non-null audioService, so the calls below
                // cannot reach a null service.
                if (isSamePlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.notifyPlaylistChanged();
                }
                activity.refreshSeekBar();
                // A paused track keeps the elapsed-time view blinking after the refresh.
                if (activity.audioService != null && activity.isPlayingPlaylist() && activity.audioService.getState() == PlayerState.Paused) {
                    activity.hideProgress();
                }
            }
        } else if ("com.selnozo.fullmp3.Audio63899.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // With no usable saved copy, the playlist is rebuilt from resources; that expansion's
            // result comes back as PLAYLIST_EXPANDED.
            activity.expandPlaylist();
        } else if ("com.selnozo.fullmp3.Audio63899.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Same steps as PLAYLIST_LOADED but without savePlaylist, since expandPlaylist asks
            // the manager to save after expanding.
            boolean isSamePlaylist = activity.audioService != null
                    && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSameAs(activity.playlist));
            RepeatMode currentRepeatMode = activity.getRepeatMode();
            PlaylistMode currentPlaylistMode = activity.getPlaylistMode();
            Playlist currentPlaylist = Audio63899_PlaylistManager.getCurrentPlaylist();
            if (currentPlaylist != null) {
                activity.playlist = currentPlaylist;
                activity.playlist.setRepeatMode(currentRepeatMode);
                activity.playlist.setPlaylistMode(currentPlaylistMode);
                activity.applyPlaylist(activity.playlist);
                activity.bindListAdapter(activity.getListView());
                activity.updateModes();
                if (isSamePlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.notifyPlaylistChanged();
                }
            }
            // Runs even when no playlist came back, so the spinner never stays on after an
            // expansion finishes.
            activity.hideRefreshProgress();
        } else if ("com.selnozo.fullmp3.Audio63899.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        } else if ("com.selnozo.fullmp3.Audio63899.PlaylistManager.broadcast.ERROR".equals(action)) {
            // An ERROR with no status extra is ignored; only ERROR_EXPANDING has an effect,
            // stopping the refresh spinner.
            String statusName = intent.getStringExtra("com.selnozo.fullmp3.PlaylistManager.extra.STATUS");
            if (statusName != null) {
                PlaylistStatus status = PlaylistStatus.valueOf(statusName);
            switch (status) {
            default:
                break;
            case ERROR_EXPANDING:
                activity.hideRefreshProgress();
                break;
            }
        }
     }
  }
}

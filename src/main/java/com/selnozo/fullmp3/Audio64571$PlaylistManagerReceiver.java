/*
 * Applies playlist-manager results to the activity. A loaded or expanded playlist replaces the
 * activity's playlist, takes on the repeat and shuffle modes stored in preferences, and is pushed
 * to the audio service, the list and the mode icons. A failed load falls back to expanding the
 * playlist from resources. Only the loaded path saves the playlist and refreshes the seek bar; the
 * expanded path and an expansion error clear the refresh spinner.
 */
package com.selnozo.fullmp3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// Receives broadcasts from the playlist manager and acts as needed.
public class Audio64571$PlaylistManagerReceiver extends BroadcastReceiver {
    final Audio64571 activity;

    public Audio64571$PlaylistManagerReceiver(Audio64571 audio) {
        activity = audio;
    }

    @Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.selnozo.fullmp3.Audio64571.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Computed before activity.playlist is replaced, so it tells whether the service was
			// on the old playlist or had none. Only then is the service given the new playlist
			// directly after syncing.
			boolean isPlaylistPlaying = activity.audioService != null
					&& (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSameAs(activity.playlist));
			// Modes come from shared preferences, so the user's last choice overrides whatever the
			// loaded playlist carries.
			RepeatMode repeatMode = activity.getRepeatMode();
			PlaylistMode playlistMode = activity.getPlaylistMode();
			Playlist activePlaylist = Audio64571_PlaylistManager.getCurrentPlaylist();
			if (activePlaylist != null) {
				activity.playlist = activePlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				// activity.playlist already holds the new playlist here, so the matches test
				// inside syncServicePlaylist compares the service's playlist with the new one.
				activity.syncServicePlaylist(activity.playlist);
				activity.refreshList(activity.getListView());
				activity.updateModeIndicators();
				activity.savePlaylist();
				if (isPlaylistPlaying) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.notifyPlaylistChanged();
				}
				activity.updateSeekBar();
				// Restarts the blinking time if the service is already paused on this playlist, as
				// the state-change handler does for Paused.
				if (activity.audioService != null && activity.isServicePlaying() && activity.audioService.getState() == PlayerState.Paused) {
					activity.startProgressIndicator();
				}
			}
		} else if ("com.selnozo.fullmp3.Audio64571.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// Expansion reports back as PLAYLIST_EXPANDED or ERROR to this same receiver.
			activity.expandPlaylist();
		} else if ("com.selnozo.fullmp3.Audio64571.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean isPlaylistPlaying2 = activity.audioService != null
					&& (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSameAs(activity.playlist));
			RepeatMode repeatMode2 = activity.getRepeatMode();
			PlaylistMode playlistMode2 = activity.getPlaylistMode();
			Playlist activePlaylist2 = Audio64571_PlaylistManager.getCurrentPlaylist();
			if (activePlaylist2 != null) {
				activity.playlist = activePlaylist2;
				activity.playlist.setRepeatMode(repeatMode2);
				activity.playlist.setPlaylistMode(playlistMode2);
				activity.syncServicePlaylist(activity.playlist);
				activity.refreshList(activity.getListView());
				activity.updateModeIndicators();
				if (isPlaylistPlaying2) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.notifyPlaylistChanged();
				}
			}
			// Runs even when no playlist came back, so the spinner does not stay on after an
			// expansion reply.
			activity.hideProgress();
		} else if ("com.selnozo.fullmp3.Audio64571.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// nothing to do once the playlist is saved
		} else if ("com.selnozo.fullmp3.Audio64571.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusString = intent.getStringExtra("com.selnozo.fullmp3.PlaylistManager.extra.STATUS");
			if (statusString != null) {
				// valueOf throws IllegalArgumentException for a status name that matches no
				// constant.
				PlaylistStatus playlistStatus = PlaylistStatus.valueOf(statusString);
				switch (playlistStatus) {
					case ERROR_EXPANDING:
						activity.hideProgress();
						break;
					default:
						break;
				}
			}
		}
	}
}

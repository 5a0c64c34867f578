/*
 * Wires the activity to the audio service once bound. It stores the service, refreshes the seek
 * bar, starts blinking when paused, then reconciles playlists and finally syncs the play and pause
 * buttons.
 */
package com.selnozo.fullmp3;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection3 implements ServiceConnection {

	PlayerServiceConnection3(Audio63262 audio63262) {
		activity = audio63262;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		activity.audioService = (AudioService) ((ServiceBinder) service).getService();
		activity.serviceBound = true;
		activity.refreshSeekBar();
		if (activity.audioService.getState() == PlayerState.Paused)
			activity.progressAnimator.startBlinking();
		if (activity.playlist != null && activity.audioService != null) {
			Playlist playlist = activity.audioService.getPlaylist();
			// An empty or null service playlist takes the activity's list. An equal one is adopted
			// by the activity and its adapter. Any other playlist is left untouched on both sides.
			if (playlist == null || playlist.size() == 0) {
				activity.audioService.setPlaylist(activity.playlist);
				activity.audioService.notifyPlaylistChanged();
				AudioService audioservice = activity.audioService;
				audioservice.setAutoResume(Audio63262.autoResume);
			} else if (activity.playlist.isSameAs(playlist)) {
				activity.playlist = playlist;
				activity.audioService.notifyPlaylistChanged();
				AudioService audioservice1 = activity.audioService;
				audioservice1.setAutoResume(Audio63262.autoResume);
				PlaylistAdapter playlistadapter =
					(PlaylistAdapter) activity.getListAdapter();
				if (playlistadapter != null)
					playlistadapter.setPlaylist(playlist);
			}
			// When pendingRestore is set, the list adapter is rebound and the seek bar refreshed
			// again after the playlists have settled.
			if (activity.pendingRestore) {
				activity.bindListAdapter(activity.getListView());
				activity.refreshSeekBar();
			}
		}
		activity.updatePlayPauseButtons(activity.audioService.isPlaying());
	}

	@Override
	public final void onServiceDisconnected(ComponentName componentname) {
		activity.serviceBound = false;
	}

	final Audio63262 activity;
}

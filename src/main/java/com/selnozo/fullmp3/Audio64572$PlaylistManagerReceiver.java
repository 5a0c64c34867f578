/*
 * Applies results from the playlist manager service to the owning activity. A loaded or expanded
 * playlist is read from Audio64572_PlaylistManager's static current playlist. It replaces the
 * activity's playlist, takes on the activity's repeat and shuffle modes, and is pushed to the
 * list, the mode indicators and the audio service. A failed load starts an expansion. A finished
 * expansion or an expand error hides the refresh progress.
 */
package com.selnozo.fullmp3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio64572$PlaylistManagerReceiver extends BroadcastReceiver {
	
	final Audio64572 activity;

	public Audio64572$PlaylistManagerReceiver(Audio64572 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		final Audio64572 am = activity;

		if ("com.selnozo.fullmp3.Audio64572.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Worked out before the playlist is replaced. It is true when the service has no
			// playlist or is playing the old one, and only then is the service switched to the new
			// one below. It stays false while the service is unbound, so the audioService calls it
			// guards run only when the service is bound.
			boolean serviceIsCurrentPlaylist = false;
			if (am.audioService != null) {
				serviceIsCurrentPlaylist = am.audioService.getPlaylist() == null || am.audioService.getPlaylist().isSameAs(am.playlist);
			}
			// Read before am.playlist is replaced, so any fallback inside these getters still sees
			// the old playlist.
			RepeatMode repeatMode = am.getRepeatMode();
			PlaylistMode playlistMode = am.getPlaylistMode();

			Playlist loadedPlaylist = Audio64572_PlaylistManager.getCurrentPlaylist();
			if (loadedPlaylist != null) {
				am.playlist = loadedPlaylist;
				am.playlist.setRepeatMode(repeatMode);
				am.playlist.setPlaylistMode(playlistMode);

				Audio64572.syncServicePlaylist(am, am.playlist);
				Audio64572.updateList(am, am.getListView());
				Audio64572.updateModeIndicators(am);
				// Only the load path saves here; expandPlaylist asks the manager to save through
				// its SAVE_AFTER_EXPANDING extra.
				am.savePlaylist();
				if (serviceIsCurrentPlaylist) {
					am.audioService.setPlaylist(am.playlist);
					am.audioService.notifyPlaylistChanged();
				}
				am.updateNowPlaying();
				if (am.audioService != null) {
					if (am.isPlayingPlaylist()) {
						// Keeps the current time blinking when the service was paused before the
						// refresh.
						if (am.audioService.getState() == PlayerState.Paused) {
							Audio64572.pauseProgressIndicator(am);
						}
					}
				}
			}
		}
		else if ("com.selnozo.fullmp3.Audio64572.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// No stored playlist could be used, so it is built again by expansion, which answers
			// with PLAYLIST_EXPANDED or ERROR.
			am.expandPlaylist();
		}
		else if ("com.selnozo.fullmp3.Audio64572.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean serviceIsCurrentPlaylist = false;
			if (am.audioService != null) {
				serviceIsCurrentPlaylist = am.audioService.getPlaylist() == null || am.audioService.getPlaylist().isSameAs(am.playlist);
			}
			RepeatMode repeatMode = am.getRepeatMode();
			PlaylistMode playlistMode = am.getPlaylistMode();

			Playlist loadedPlaylist = Audio64572_PlaylistManager.getCurrentPlaylist();
			if (loadedPlaylist != null) {
				am.playlist = loadedPlaylist;
				am.playlist.setRepeatMode(repeatMode);
				am.playlist.setPlaylistMode(playlistMode);

				Audio64572.syncServicePlaylist(am, am.playlist);
				Audio64572.updateList(am, am.getListView());
				Audio64572.updateModeIndicators(am);
				if (serviceIsCurrentPlaylist) {
					am.audioService.setPlaylist(am.playlist);
					am.audioService.notifyPlaylistChanged();
				}
			}

			// Runs even when no playlist came back, so the refresh spinner is removed either way.
			am.hideRefreshProgress();
		}
		else if ("com.selnozo.fullmp3.Audio64572.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// Nothing to do once the playlist is saved.
		}
		else if ("com.selnozo.fullmp3.Audio64572.PlaylistManager.broadcast.ERROR".equals(action)) {
			String errorCode = intent.getStringExtra("com.selnozo.fullmp3.PlaylistManager.extra.STATUS");
			if (errorCode != null) {
				PlaylistStatus status;
				try {
					status = PlaylistStatus.valueOf(errorCode);
				}
				catch (IllegalArgumentException e) {
					// A status name that is not a PlaylistStatus constant is ignored; of the known
					// statuses only ERROR_EXPANDING removes the spinner.
					return;
				}
				switch (status) {
				case ERROR_EXPANDING:
					am.hideRefreshProgress();
					break;
				default:
					break;
				}
			}
		}
	}
}

/*
 * Connects the Audio63899 screen to the playback service. On connect, it stores the service, sets
 * the bound flag and refreshes the seek bar. It then reconciles the screen's playlist with the
 * service's playlist and updates the play/pause buttons. On disconnect, only the bound flag is
 * cleared and the service reference is kept.
 */
package com.selnozo.fullmp3;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection3 implements ServiceConnection {
	final Audio63899 audio;

	AudioServiceConnection3(Audio63899 audio) { this.audio = audio; }

	public final void onServiceConnected(ComponentName name, IBinder binder) {
		this.audio.audioService = (AudioService) ((ServiceBinder) binder).getService();
		this.audio.serviceBound = true;
		this.audio.refreshSeekBar();
		if (this.audio.audioService.getState() == PlayerState.Paused) {
			this.audio.hideProgress();
		}
		// With no local playlist, reconciliation is skipped and only the buttons are updated.
		if ((this.audio.playlist == null) || (this.audio.audioService == null)) {
			this.audio.updatePlayPauseButtons(this.audio.audioService.isPlaying());
			return;
		}
		Playlist servicePlaylist = this.audio.audioService.getPlaylist();
		if ((servicePlaylist == null) || (servicePlaylist.size() == 0)) {
			// the service has no tracks yet, so hand it ours
			this.audio.audioService.setPlaylist(this.audio.playlist);
			this.audio.audioService.notifyPlaylistChanged();
			this.audio.audioService.setAutoResume(Audio63899.autoResume);
		} else if (this.audio.playlist.isSameAs(servicePlaylist)) {
			this.audio.playlist = servicePlaylist;
			this.audio.audioService.notifyPlaylistChanged();
			this.audio.audioService.setAutoResume(Audio63899.autoResume);
			PlaylistAdapter adapter = (PlaylistAdapter) this.audio.getListAdapter();
			if (adapter != null) {
				adapter.setPlaylist(servicePlaylist);
			}
		}
		// Playback starts on connect only when needsReload was requested.
		if (this.audio.needsReload) {
			// Rebinding the list adapter and refreshing the seek bar again picks up whichever
			// playlist was settled above.
			this.audio.bindListAdapter(this.audio.getListView());
			this.audio.refreshSeekBar();
		}
		this.audio.updatePlayPauseButtons(this.audio.audioService.isPlaying());
	}

	public final void onServiceDisconnected(ComponentName name) {
		this.audio.serviceBound = false;
	}
}

package com.selnozo.fullmp3;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * On bind, stores the service and reconciles its playlist with this screen's.
 */
final class AudioServiceConnection3 implements ServiceConnection {
	final Audio63899 audio;

	AudioServiceConnection3(Audio63899 audio) { this.audio = audio; }

	public final void onServiceConnected(ComponentName name, IBinder binder) {
		this.audio.audioService = (AudioService) ((ServiceBinder) binder).getService();
		this.audio.audioServiceBound = true;
		this.audio.updatePlayerState();
		Audio63899.access$4000();
		if (this.audio.audioService.getState() == PlayerState.Paused) {
			Audio63899.access$6800(this.audio);
		}
		if ((this.audio.playlist == null) || (this.audio.audioService == null)) {
			this.audio.access$7100(audio);
			return;
		}
		Playlist servicePlaylist = this.audio.audioService.getPlaylist();
		// A null or empty service playlist is replaced by ours.
		if ((servicePlaylist == null) || (servicePlaylist.size() == 0)) {
			// the service has no tracks yet, so hand it ours
			this.audio.audioService.setPlaylist(this.audio.playlist);
			this.audio.audioService.reset();
			this.audio.audioService.setClientTag(Audio63899.access$4800());
		} else if (this.audio.playlist.hasSameTracks(servicePlaylist)) {
			this.audio.playlist = servicePlaylist;
			this.audio.audioService.reset();
			this.audio.audioService.setClientTag(Audio63899.access$4800());
			Audio63899.access$4800();
			PlaylistAdapter adapter = (PlaylistAdapter) this.audio.getListAdapter();
			if (adapter != null) {
				adapter.setPlaylist(servicePlaylist);
			}
		}
		Audio63899.access$4800();
		// Playback starts on connect only when playOnConnect was requested.
		if (this.audio.playOnConnect) {
			this.audio.access$7600(audio);
			this.audio.access$7700(audio);
		}
		this.audio.access$7100(audio);
	}

	public final void onServiceDisconnected(ComponentName name) {
		// Only the bound flag is cleared; the service reference stays set.
		this.audio.audioServiceBound = false;
	}
}

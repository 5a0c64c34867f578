package com.selnozo.fullmp3;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection3 implements ServiceConnection {

	PlayerServiceConnection3(Audio63262 audio63262) {
		activity = audio63262;
	}

	@Override
	public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
		activity.audioService = (AudioService) ((ServiceBinder) ibinder).getService();
		activity.serviceBound = true;
		activity.refreshSeekBar();
		Audio63262 audio63262 = activity;
		Audio63262.access$4000();
		// A paused player needs an extra step from the activity when it connects.
		if (activity.audioService.getState() == PlayerState.Paused)
			Audio63262.access$6800(activity);
		if (activity.playlist != null && activity.audioService != null) {
			Playlist playlist = activity.audioService.getPlaylist();
			// If the service has no playlist or an empty one, it takes the activity's playlist.
			if (playlist == null || playlist.size() == 0) {
				activity.audioService.setPlaylist(activity.playlist);
				activity.audioService.syncPlaylist();
				AudioService audioservice = activity.audioService;
				Audio63262 audio63262_1 = activity;
				audioservice.setSource(Audio63262.access$4800());
			} else if (activity.playlist.matches(playlist)) {
				activity.playlist = playlist;
				activity.audioService.syncPlaylist();
				AudioService audioservice1 = activity.audioService;
				Audio63262 audio63262_2 = activity;
				audioservice1.setSource(Audio63262.access$4800());
				Audio63262 audio63262_3 = activity;
				Audio63262.access$4800();
				PlaylistAdapter playlistadapter =
					(PlaylistAdapter) activity.getListAdapter();
				if (playlistadapter != null)
					playlistadapter.setPlaylist(playlist);
			}
			Audio63262 audio63262_4 = activity;
			Audio63262.access$4800();
			// A pending restore runs only after the playlist has been synced.
			if (activity.pendingRestore) {
				Audio63262.access$7600(activity);
				Audio63262.access$7700(activity);
			}
		}
		Audio63262.access$7100(activity);
	}

	@Override
	public final void onServiceDisconnected(ComponentName componentname) {
		activity.serviceBound = false;
	}

	final Audio63262 activity;
}

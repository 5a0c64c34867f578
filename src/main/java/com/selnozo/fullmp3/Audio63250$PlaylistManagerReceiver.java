/*
 * Applies playlist-manager results to the activity. A loaded or expanded playlist is taken from
 * the manager's static current playlist, given the repeat and shuffle modes read from preferences,
 * synced with the service and shown in the list and indicators; only a loaded one is saved again.
 * When the service held no playlist or the old one, it adopts the new list. A failed load starts
 * an expansion, and an expansion result or an expand error hides the progress indicator.
 */
package com.selnozo.fullmp3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio63250$PlaylistManagerReceiver extends BroadcastReceiver {

		final Audio63250 activity;

		public Audio63250$PlaylistManagerReceiver(Audio63250 activity) {
			super();
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent)
{
			String action = intent.getAction();
			if ("com.selnozo.fullmp3.Audio63250.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// This must be worked out before mPlaylist is replaced, because it compares against the
				// old playlist.
				boolean sameList = (activity.mAudioService != null
						&& (activity.mAudioService.getPlaylist() == null
							|| activity.mAudioService.getPlaylist().isSameAs(activity.mPlaylist)));
				// The stored modes overwrite whatever modes the manager's playlist carried.
				RepeatMode repeatMode = activity.getRepeatMode();
				PlaylistMode playlistMode = activity.getPlaylistMode();
				Playlist playlist = Audio63250_PlaylistManager.getCurrentPlaylist();
				if (playlist != null) {
					activity.mPlaylist = playlist;
					activity.mPlaylist.setRepeatMode(repeatMode);
					activity.mPlaylist.setPlaylistMode(playlistMode);
					activity.syncServicePlaylist(activity.mPlaylist);
					activity.updateList(activity.getListView());
					activity.updateIndicators();
					// Saving republishes mPlaylist as the manager's current playlist, the same
					// object just read from it.
					activity.savePlaylist();
					if (sameList) {
						activity.mAudioService.setPlaylist(activity.mPlaylist);
						activity.mAudioService.notifyPlaylistChanged();
					}
					activity.updateSeekBar();
					// updateSeekBar does not start blinking, so a paused track restarts it here.
					if (activity.mAudioService != null && activity.isPlayingPlaylist()
						&& activity.mAudioService.getState() == PlayerState.Paused) {
						activity.startTimeBlink();
					}
				}
			} else if ("com.selnozo.fullmp3.Audio63250.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
				.equals(action)) {
				// On PLAYLIST_NOT_LOADED the playlist is expanded from the track resources
				// instead.
				activity.expandPlaylist();
			} else if ("com.selnozo.fullmp3.Audio63250.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
				.equals(action)) {
				boolean sameList = (activity.mAudioService != null
					&& (activity.mAudioService.getPlaylist() == null
						|| activity.mAudioService.getPlaylist().isSameAs(activity.mPlaylist)));
				RepeatMode repeatMode = activity.getRepeatMode();
				PlaylistMode playlistMode = activity.getPlaylistMode();
				Playlist expandedPlaylist = Audio63250_PlaylistManager.getCurrentPlaylist();
				if (expandedPlaylist != null) {
					activity.mPlaylist = expandedPlaylist;
					activity.mPlaylist.setRepeatMode(repeatMode);
					activity.mPlaylist.setPlaylistMode(playlistMode);
					activity.syncServicePlaylist(activity.mPlaylist);
					activity.updateList(activity.getListView());
					activity.updateIndicators();
					if (sameList) {
						activity.mAudioService.setPlaylist(activity.mPlaylist);
						activity.mAudioService.notifyPlaylistChanged();
					}
				}
				// Progress is hidden even when the manager returned no playlist.
				activity.hideProgress();
			} else if ("com.selnozo.fullmp3.Audio63250.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(
				action)) {
			}
			else if ("com.selnozo.fullmp3.Audio63250.PlaylistManager.broadcast.ERROR".equals(action))
{
				String statusStr = intent.getStringExtra(
						"com.selnozo.fullmp3.PlaylistManager.extra.STATUS");
				// The STATUS extra must be a PlaylistStatus name; only ERROR_EXPANDING acts,
				// ending the progress shown by expandPlaylist.
				if (statusStr != null) {
					PlaylistStatus status
						= PlaylistStatus.valueOf(statusStr);
					switch (status) {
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

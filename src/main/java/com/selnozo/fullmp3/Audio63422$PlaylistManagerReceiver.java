/*
 * Handles Audio63422_PlaylistManager broadcasts for the activity. After a load or an expansion it
 * takes the manager's static current playlist, reapplies the stored repeat and shuffle modes,
 * hands it to the audio service and refreshes the list and indicators; after a load it also saves
 * the playlist back. A failed load starts an expansion. An expansion, or an error while expanding,
 * hides the refresh progress.
 */
package com.selnozo.fullmp3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio63422$PlaylistManagerReceiver extends BroadcastReceiver
    {
    	final Audio63422 activity;
    	
    	public Audio63422$PlaylistManagerReceiver(Audio63422 activity) {
        	super();
        	this.activity = activity;
        }
    	
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.selnozo.fullmp3.Audio63422.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				boolean synchronizeService = true;
				// The service gets the new playlist only if it is bound and holds either no
				// playlist or one that isSameAs the current one; a service playing some other
				// playlist is left alone.
				if ((activity.audioService == null)
						|| ((activity.audioService.getPlaylist() != null)
						&& (!activity.audioService.getPlaylist().isSameAs(activity.playlist)))) {
					synchronizeService = false;
				}
				// The modes are read before activity.playlist is replaced, so the fallbacks inside
				// these getters still see the old playlist. Either way they overwrite the modes
				// the loaded playlist carried.
				RepeatMode repeatMode = activity.getRepeatMode();
				PlaylistMode playlistMode = activity.getPlaylistMode();
				Playlist loadedPlaylist = Audio63422_PlaylistManager.getCurrentPlaylist();
				if (loadedPlaylist != null) {
					activity.playlist = loadedPlaylist;
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setPlaylistMode(playlistMode);
					Audio63422.applyPlaylist(activity, activity.playlist);
					Audio63422.refreshListOf(activity, activity.getListView());
					Audio63422.updateModeIndicators(activity);
					activity.savePlaylist();
					if (synchronizeService) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.notifyPlaylistChanged();
					}
					Audio63422.isSeekBarSyncEnabled();
					activity.updateSeekBar();
					Audio63422.isPositionLoggingEnabled();
					// updateSeekBar doesn't start the blink, so a paused track of this playlist
					// gets its blinking time label back here.
					if ((activity.audioService != null) && (activity.isPlayingThisPlaylist()) && (activity.audioService.getState() == PlayerState.Paused)) {
						Audio63422.startProgressIndicator(activity);
					}
					Audio63422.isCacheRefreshEnabled();
				}
			} else if ("com.selnozo.fullmp3.Audio63422.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// Nothing usable was loaded, so the playlist is rebuilt from resources; the result
				// comes back as PLAYLIST_EXPANDED.
				activity.expandPlaylist();
			} else if ("com.selnozo.fullmp3.Audio63422.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			} else if ("com.selnozo.fullmp3.Audio63422.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				boolean synchronizeService = true;
				if ((activity.audioService == null)
						|| ((activity.audioService.getPlaylist() != null)
						&& (!activity.audioService.getPlaylist().isSameAs(activity.playlist)))) {
					synchronizeService = false;
				}
				RepeatMode repeatMode = activity.getRepeatMode();
				PlaylistMode playlistMode = activity.getPlaylistMode();
				Playlist loadedPlaylist = Audio63422_PlaylistManager.getCurrentPlaylist();
				if (loadedPlaylist != null) {
					activity.playlist = loadedPlaylist;
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setPlaylistMode(playlistMode);
					Audio63422.applyPlaylist(activity, activity.playlist);
					Audio63422.refreshListOf(activity, activity.getListView());
					Audio63422.updateModeIndicators(activity);
					if (synchronizeService) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.notifyPlaylistChanged();
					}
					Audio63422.isCacheRefreshEnabled();
				}
				// Progress is hidden even when no playlist came back, so the spinner is not left
				// running.
				activity.hideProgress();
			} else if ("com.selnozo.fullmp3.Audio63422.PlaylistManager.broadcast.ERROR".equals(action)) {
				String statusAsString = intent.getStringExtra("com.selnozo.fullmp3.PlaylistManager.extra.STATUS");
				if (statusAsString != null) {
					// valueOf throws on a name that isn't a PlaylistStatus constant; only
					// ERROR_EXPANDING has an effect.
					PlaylistStatus status = PlaylistStatus.valueOf(statusAsString);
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

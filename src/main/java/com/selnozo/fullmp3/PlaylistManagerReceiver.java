/*
 * Receives playlist manager broadcasts for the Audio63262 activity. A loaded or expanded list
 * becomes the activity's playlist: the stored modes are applied, the list is attached to the
 * service and bound to the adapter, and the indicators are refreshed. A not-loaded result starts
 * an expansion, and an expansion error hides the refresh spinner.
 */
package com.selnozo.fullmp3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Broadcast receiver for messages from the PlaylistManager */
public class PlaylistManagerReceiver extends BroadcastReceiver
{ 
	/** The activity that owns the receiver. */
	final Audio63262 activity;

	/**
	 * Constructor.  Takes a reference to an owning Activity to
	 * receive messages.
	 * @param activity
	 */
	public PlaylistManagerReceiver(Audio63262 activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		
		final Audio63262 a = this.activity;
		
		if ("com.selnozo.fullmp3.Audio63262.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			
			// Compared against the old playlist before it is replaced. When the service has no
			// list, or holds one that isSameAs the old list, the new list is handed over below.
			boolean sameList = false;
			if ((a.audioService != null) &&
				((a.audioService.getPlaylist() == null) || (a.audioService.getPlaylist().isSameAs(a.playlist)))) {
	    		sameList = true;
			}
			
			// Modes are read before the swap, so the stored preferences override the modes saved
			// in the loaded list.
			RepeatMode repeatMode = a.getRepeatMode();
	    	PlaylistMode shuffleMode = a.getPlaylistMode();	    	
			Playlist playlist = Audio63262_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
	            a.playlist = playlist;
				a.playlist.setRepeatMode(repeatMode);
				a.playlist.setPlaylistMode(shuffleMode);	
				Audio63262.attachPlaylist(a, a.playlist);
				a.bindListAdapter(a.getListView());
				a.updateShuffleIndicator(a.getPlaylistMode());
				a.updateRepeatIndicator(a.getRepeatMode());
				// A loaded list is saved again at once; an expanded list is saved by the manager
				// itself.
				a.savePlaylist();
				if (sameList) {
					a.audioService.setPlaylist(a.playlist);
					a.audioService.notifyPlaylistChanged();
				}
			    a.refreshSeekBar();
				// A paused service restarts the time blinking, since the seek bar refresh does not
				// do so.
				if ((a.audioService != null) &&
					a.isPlayingPlaylist()) {
					PlayerState state = a.audioService.getState();
					switch(state)
					{
					case Paused:
						if (a.progressAnimator != null) {
							a.progressAnimator.startBlinking();
						}
						break;
					default:
						break;
					}
				}
			}
			
		}
		else if ("com.selnozo.fullmp3.Audio63262.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// Falls back to building the list from the resource arrays.
			a.expandPlaylist();
		}
		else if ("com.selnozo.fullmp3.Audio63262.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			
			boolean sameList = false;
			if ((a.audioService != null) &&
				((a.audioService.getPlaylist() == null) || (a.audioService.getPlaylist().isSameAs(a.playlist)))) {
	    		sameList = true;
			}
			
			RepeatMode repeatMode = a.getRepeatMode();
	    	PlaylistMode shuffleMode = a.getPlaylistMode();	    	
			Playlist playlist = Audio63262_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
	            a.playlist = playlist;
				a.playlist.setRepeatMode(repeatMode);
				a.playlist.setPlaylistMode(shuffleMode);	
				Audio63262.attachPlaylist(a, a.playlist);
				a.bindListAdapter(a.getListView());
				a.updateShuffleIndicator(a.getPlaylistMode());
				a.updateRepeatIndicator(a.getRepeatMode());
				if (sameList) {
					a.audioService.setPlaylist(a.playlist);
					a.audioService.notifyPlaylistChanged();
				}
			}
			// The spinner is hidden even when no list was delivered.
			a.hideRefreshProgress();
		}
		else if ("com.selnozo.fullmp3.Audio63262.PlaylistManager.broadcast.ERROR".equals(action)) {
			String errorStatus = intent.getStringExtra("com.selnozo.fullmp3.PlaylistManager.extra.STATUS");
			if (errorStatus != null) {
				// valueOf throws on an unknown status name; only ERROR_EXPANDING is acted on.
				PlaylistStatus status = PlaylistStatus.valueOf(errorStatus);
				switch(status)
				{
				case ERROR_EXPANDING:
					a.hideRefreshProgress();
					break;
				default:
					break;
				}
			}
		}
	}
}

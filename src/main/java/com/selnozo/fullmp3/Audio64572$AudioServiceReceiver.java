/*
 * Turns playback broadcasts from the audio service into updates of the owning activity's buttons,
 * seek bar, time label and title. Each broadcast is ignored unless the activity's
 * isPlayingPlaylist reports that the service is playing the activity's own playlist. State changes
 * go through the activity's static helpers and then redraw the list; position, title and error
 * broadcasts each update a single view. The activity registers it in onStart and unregisters it in
 * onStop.
 */
package com.selnozo.fullmp3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio64572$AudioServiceReceiver extends BroadcastReceiver {
	
	final Audio64572 activity;

	public Audio64572$AudioServiceReceiver(Audio64572 activity) {
		this.activity = activity;
	}

	/**
	 * Returns null rather than throwing, both for a missing extra and for a name that is not a
	 * PlayerState constant, so onReceive can drop such broadcasts.
	 */
	private static PlayerState parseState(String name) {
		if (name == null) {
			return null;
		}
		try {
			return PlayerState.valueOf(name);
		}
		catch (IllegalArgumentException e) {
			return null;
		}
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		final Audio64572 am = activity;

		// Checked first, so broadcasts about a playlist other than this activity's leave its
		// controls untouched.
		if (am.isPlayingPlaylist()) {
			if ("com.selnozo.fullmp3.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent.getStringExtra("com.selnozo.fullmp3.extra.STATE");
				intent.getIntExtra("com.selnozo.fullmp3.extra.PLAYER_TYPE", 0);
				PlayerState state = parseState(stateName);
				if (state == null) {
					return;
				}
				switch (state) {
				case Stopped:
					// Stopped resets the seek bar and time to zero, shows the play button and
					// stops the time from blinking. The title is blanked unless it already shows
					// the no-track text.
					Audio64572.resetPosition(am);
					Audio64572.showPlayingButtons(am, false);
					Audio64572.resumeProgressIndicator(am);
					if (am.statusText != null && !am.statusText.equals(am.getString(R.string.no_track))) {
						am.setTrackTitle("");
					}
					break;
				case Playing:
					am.updateNowPlaying();
					Audio64572.showPlayingButtons(am, true);
					Audio64572.resumeProgressIndicator(am);
					break;
				case Paused:
					Audio64572.showPlayingButtons(am, false);
					Audio64572.pauseProgressIndicator(am);
					break;
				// Preparing shows the pause button and resets the seek bar and time to zero before
				// any position arrives. It takes the title from the service only when the service
				// is bound.
				case Preparing:
					if (am.audioService != null) {
						am.setTrackTitle(am.audioService.getNowPlayingText());
					}
					Audio64572.showPlayingButtons(am, true);
					Audio64572.resumeProgressIndicator(am);
					if (am.seekBar != null) {
						am.seekBar.setProgress(0);
					}
					am.setCurrentTime("0:00");
					break;
				default:
					break;
				}

				// Runs after every recognised state, so list rows that depend on the player state
				// are redrawn.
				BaseAdapter adapter = (BaseAdapter) am.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			else if ("com.selnozo.fullmp3.broadcast.POSITION_CHANGED".equals(action)) {
				if (am.seekBar != null) {
					// The position goes straight into the seek bar, whose max updateNowPlaying
					// sets from the service duration, and the same number is formatted for the
					// time label. A missing extra gives 0.
					int p = intent.getIntExtra("com.selnozo.fullmp3.extra.SEEK_POSITION", 0);
					am.seekBar.setProgress(p);
					am.setCurrentTime(Audio64572.formatTime(p));
				}
			}
			else if ("com.selnozo.fullmp3.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String newTrack = intent.getStringExtra("com.selnozo.fullmp3.extra.NOW_PLAYING_TEXT");
				String titleText;
				// A missing or empty text shows the no-track string instead of a blank title.
				if (newTrack == null || newTrack.length() == 0) {
					titleText = am.getString(R.string.no_track);
				}
				else {
					titleText = newTrack;

					// A stopped service clears the title unless it already says "no track".
					if (am.audioService != null 
							&& am.audioService.getState() == PlayerState.Stopped
							&& am.statusText != null) {
						if (!am.statusText.equals(am.getString(R.string.no_track))) {
							titleText = "";
						}
					}
				}
				am.setTrackTitle(titleText);
			}
			else if ("com.selnozo.fullmp3.broadcast.TRACK_CHANGED".equals(action)) {
				// Nothing to do when the track changes.
			}
			else if ("com.selnozo.fullmp3.broadcast.ERROR".equals(action)) {
				String errorMessage = intent.getStringExtra("com.selnozo.fullmp3.extra.ERROR_MESSAGE");
				if (errorMessage != null) {
					am.setTrackTitle(errorMessage);
				}
			}
		}
	}
}

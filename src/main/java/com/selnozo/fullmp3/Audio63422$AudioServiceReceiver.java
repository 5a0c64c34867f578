/*
 * Mirrors AudioService broadcasts in the Audio63422 screen. State changes switch the play/pause
 * buttons, the blinking time label and the seek bar, and position updates move the seek bar and
 * time label. Text and error broadcasts set the track title. Every broadcast is ignored unless the
 * service is playing the activity's own playlist, and onStart registers an instance that onStop
 * unregisters.
 */
package com.selnozo.fullmp3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

 public class Audio63422$AudioServiceReceiver extends BroadcastReceiver
  {
    final Audio63422 activity;
    
    public Audio63422$AudioServiceReceiver(Audio63422 activity) {
        super();
        this.activity = activity;
    }
    
    @Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (activity.isPlayingThisPlaylist()) {
			if ("com.selnozo.fullmp3.broadcast.STATE_CHANGED".equals(action)) {
				String stateAsString = intent.getStringExtra("com.selnozo.fullmp3.extra.STATE");
				intent.getIntExtra("com.selnozo.fullmp3.extra.PLAYER_TYPE", 0);
				// valueOf needs the STATE extra to be the exact name of a PlayerState constant; a
				// missing extra or an unknown name throws instead of reaching the default branch.
				PlayerState state = PlayerState.valueOf(stateAsString);
				switch (state) {
				case Preparing:
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}
					// Preparing shows the pause button, stops any blinking and zeroes the
					// progress, so a new track starts at 0:00.
					Audio63422.showPlayPause(activity, true);
					Audio63422.stopProgressIndicator(activity);
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setTimeCurrent("0:00");
					break;
				case Playing:
					Audio63422.isSeekBarSyncEnabled();
					activity.updateSeekBar();
					Audio63422.showPlayPause(activity, true);
					Audio63422.stopProgressIndicator(activity);
					break;
				case Paused:
					Audio63422.showPlayPause(activity, false);
					// Paused is the only state that starts the blinking time label; the other
					// handled states stop it.
					Audio63422.startProgressIndicator(activity);
					break;
				case Stopped:
					Audio63422.resetSeekBar(activity);
					Audio63422.showPlayPause(activity, false);
					Audio63422.stopProgressIndicator(activity);
					// The title is blanked only when it isn't already the no_track text, so that
					// placeholder survives a stop.
					if ((activity.statusText != null) && (!activity.statusText.equals(activity.getString(R.string.no_track)))) {
						activity.setTrackTitle("");
					}
					break;
				default:
					break;
				}
				BaseAdapter playAdapter = (BaseAdapter)activity.getListAdapter();
				if (playAdapter != null) {
	            	playAdapter.notifyDataSetChanged();
				}
			} else if ("com.selnozo.fullmp3.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					// The position goes to the seek bar unchanged, so it must be in the same units
					// as the duration that updateSeekBar sets as the bar's maximum.
					int seekPosition = intent.getIntExtra("com.selnozo.fullmp3.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(seekPosition);
					activity.setTimeCurrent(Audio63422.formatTime(seekPosition));
				} else {
					Audio63422.isPositionLoggingEnabled();
				}
			} else if ("com.selnozo.fullmp3.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				Audio63422.isNowPlayingTextEnabled();
				String nowPlayingText = intent.getStringExtra("com.selnozo.fullmp3.extra.NOW_PLAYING_TEXT");
				// An empty or missing text shows no_track. A real text becomes an empty title when
				// the service is stopped and the current title isn't already no_track, as in the
				// Stopped case above.
				if ((nowPlayingText == null) || (nowPlayingText.length() == 0)) {
					nowPlayingText = activity.getString(R.string.no_track);
				} else if ((activity.audioService != null) && (activity.audioService.getState() == PlayerState.Stopped) && (activity.statusText != null) && (!activity.statusText.equals(activity.getString(R.string.no_track)))) {
					nowPlayingText = "";
				}
				activity.setTrackTitle(nowPlayingText);
			} else if ("com.selnozo.fullmp3.broadcast.TRACK_CHANGED".equals(action)) {
			} else if ("com.selnozo.fullmp3.broadcast.ERROR".equals(action)) {
				String error = intent.getStringExtra("com.selnozo.fullmp3.extra.ERROR_MESSAGE");
				if (error != null) {
					activity.setTrackTitle(error);
				}
			}
		}
	}
}

/*
 * Receives AudioService broadcasts for the Audio63262 activity, which registers it in onStart.
 * Every message is ignored unless the activity's playlist is the one the service plays. State
 * changes switch the play and pause buttons, reset or refresh the seek bar, start or stop the time
 * blinking and redraw the list rows; position, now-playing text and error messages update the seek
 * bar, the times and the title line.
 */
package com.selnozo.fullmp3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/** Broadcast receiver for messages from the AudioService */
public class AudioServiceReceiver extends BroadcastReceiver {
	
	/** The activity that owns the receiver. */
	final Audio63262 activity;

	/**
	 * Constructor. Takes a reference to an owning Activity to
	 * receive messages.
	 * 
	 * @param audioActivity
	 */
	public AudioServiceReceiver(Audio63262 audioActivity) {
		activity = audioActivity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		int position;
		
		String action = intent.getAction();
		
		// Filters out broadcasts about another list, so this screen's controls do not reflect it.
		if (activity.isPlayingPlaylist()) {
			if ("com.selnozo.fullmp3.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent.getStringExtra("com.selnozo.fullmp3.extra.STATE");
				intent.getIntExtra("com.selnozo.fullmp3.extra.PLAYER_TYPE", 0);
				// valueOf throws when the state extra is missing or is not a PlayerState name.
				switch(PlayerState.valueOf(stateName)) {
				// Preparing shows the pause button and resets the time to 0:00 before playback
				// begins.
				case Preparing:
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}
					activity.updatePlayPauseButtons(true);
					if ((activity.progressAnimator != null) &&
						(activity.currentTimeView != null)) {
						activity.progressAnimator.stopBlinking();
						activity.currentTimeView.setVisibility(View.VISIBLE);
					}
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTime("0:00");
					break;
				case Stopped:
					// The seek bar may have been set to null by onStop, so it is looked up again
					// here.
					if (activity.seekBar == null) {
						activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
					}
					if (activity.seekBar != null) { 
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTime("0:00");
					activity.updatePlayPauseButtons(false);
					if ((activity.progressAnimator != null) &&
						(activity.currentTimeView != null)) {
						activity.progressAnimator.stopBlinking();
						activity.currentTimeView.setVisibility(View.VISIBLE);
					}
					// Clear the status text unless it already says there is no track.
					if ((activity.statusText != null) &&
						!activity.statusText.equals(activity.getString(R.string.no_track))) {
						activity.setTrackTitle("");
					}
					break;
				case Playing:
					activity.refreshSeekBar();
					activity.updatePlayPauseButtons(true);
					if ((activity.progressAnimator != null) &&
						(activity.currentTimeView != null)) {
						activity.progressAnimator.stopBlinking();
						activity.currentTimeView.setVisibility(View.VISIBLE);
					}
					break;
				case Paused:
					activity.updatePlayPauseButtons(false);
					// Paused starts the time blinking; the other states stop it and show the time.
					if (activity.progressAnimator != null) {
						activity.progressAnimator.startBlinking();
					}
					break;
				default:
					break;
				}
				// Rows are redrawn after every state change.
				BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}

			} else if ("com.selnozo.fullmp3.broadcast.POSITION_CHANGED".equals(action)) {                
				// Position updates are dropped while the seek bar is null.
				if (activity.seekBar != null) {
					position = intent.getIntExtra("com.selnozo.fullmp3.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
					activity.setCurrentTime(TimeFormatter.format(position));
				}
			}
			
			else if ("com.selnozo.fullmp3.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String text = intent.getStringExtra("com.selnozo.fullmp3.extra.NOW_PLAYING_TEXT");
				// An empty or missing text shows no_track. While the service is stopped, a new
				// text is replaced by an empty title unless the status already says no_track.
				if ((text == null) || (text.length() == 0)) {
					text = activity.getString(R.string.no_track);
				}
				else if ((activity.audioService != null) && (activity.audioService.getState() == PlayerState.Stopped)) {
					// While stopped, clear the text unless the status already says there is no track.
					if ((activity.statusText != null) && !(activity.statusText.equals(activity.getString(R.string.no_track)))) {
						text = "";
					}
				}
				activity.setTrackTitle(text);
			}
			else if ("com.selnozo.fullmp3.broadcast.ERROR".equals(action)) {
				String error = intent.getStringExtra("com.selnozo.fullmp3.extra.ERROR_MESSAGE");
				// A missing error message leaves the title as it was.
				if (error != null) {
					activity.setTrackTitle(error);
				}
			}
		}
	}
}

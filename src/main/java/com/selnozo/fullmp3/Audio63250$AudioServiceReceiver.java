/*
 * Turns player-service broadcasts into updates of the activity's title, play and pause buttons,
 * seek bar, time labels and list rows. Each broadcast is ignored unless the activity's playlist is
 * the one the bound service is playing, and the action string picks the branch. It reads and
 * writes the activity's package-visible fields directly, and the activity registers it in onStart
 * and unregisters it in onStop.
 */
package com.selnozo.fullmp3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio63250$AudioServiceReceiver extends BroadcastReceiver {

		final Audio63250 activity;

		public Audio63250$AudioServiceReceiver(Audio63250 activity) {
			super();
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// isPlayingPlaylist is also false while the service is unbound or no playlist exists,
			// so broadcasts that arrive that early are dropped.
			if (!activity.isPlayingPlaylist()) {
				return;
			}
			if ("com.selnozo.fullmp3.broadcast.STATE_CHANGED"
				.equals(action)) {
				String state = intent.getStringExtra(
					"com.selnozo.fullmp3.extra.STATE");
				// The STATE extra must hold a PlayerState constant name; valueOf accepts nothing
				// else.
				switch (PlayerState.valueOf(state)) {
					case Preparing:
						if (activity.mAudioService != null) {
							activity.setTrackTitle(activity.mAudioService.getNowPlayingText());
						}
						// Preparing counts as active, so the pause button shows while the track is
						// prepared.
						activity.updatePlayPauseButtons(true);
						activity.stopTimeBlink();
						if (activity.mSeekBar != null) {
							activity.mSeekBar.setProgress(0);
						}
						activity.setCurrentTime("0:00");
						break;
					case Stopped:
						activity.resetSeekBar();
						activity.updatePlayPauseButtons(false);
						activity.stopTimeBlink();
						// The title is blanked on stop, but a title that already shows the
						// no-track string is kept as it is.
						if (activity.mStatusText != null && !activity.mStatusText.equals(
							activity.getString(R.string.no_track))) {
							activity.setTrackTitle("");
						}
						break;
					case Playing:
						activity.updateSeekBar();
						activity.updatePlayPauseButtons(true);
						activity.stopTimeBlink();
						break;
					case Paused:
						activity.updatePlayPauseButtons(false);
						activity.startTimeBlink();
						break;
					default:
						break;
				}
				// Runs after every state, matched or not, so the rows redraw with the new state.
				BaseAdapter adapter
					= (BaseAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.selnozo.fullmp3.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.mSeekBar != null) {
					int position = intent.getIntExtra(
						"com.selnozo.fullmp3.extra.SEEK_POSITION", 0);
					activity.mSeekBar.setProgress(position);
					activity.setCurrentTime(TimeFormatter.format(position));
				}
			} else if ("com.selnozo.fullmp3.broadcast.NOW_PLAYING_TEXT_CHANGED"
				.equals(action)) {
				String text = intent.getStringExtra(
					"com.selnozo.fullmp3.extra.NOW_PLAYING_TEXT");
				// A non-empty text is blanked while the service is stopped, as in the Stopped
				// branch; a null or empty text shows the no-track string instead.
				if (text != null && text.length() != 0) {
					if (activity.mAudioService != null
						&& activity.mAudioService.getState() == PlayerState.Stopped
						&& activity.mStatusText != null
						&& !activity.mStatusText.equals(activity.getString(R.string.no_track))) {
						text = "";
					}
				} else {
					text = activity.getString(R.string.no_track);
				}
				activity.setTrackTitle(text);
			} else if ("com.selnozo.fullmp3.broadcast.TRACK_CHANGED".equals(action)) {
			} else if ("com.selnozo.fullmp3.broadcast.ERROR".equals(action)) {
				String errorMessage = intent.getStringExtra(
					"com.selnozo.fullmp3.extra.ERROR_MESSAGE");
				// A missing message leaves the current title in place.
				if (errorMessage != null) {
					activity.setTrackTitle(errorMessage);
				}
			}
		}
	}

/*
 * Turns the audio service's broadcasts into updates of the activity's player controls: the play
 * and pause buttons, seek bar, elapsed time, blinking paused-time indicator and title text. Every
 * broadcast is dropped unless the activity's playlist is the one the service holds, so a different
 * playlist playing elsewhere leaves this screen alone. A state change also redraws the list, so
 * the row markers follow the playback state.
 */
package com.selnozo.fullmp3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

// Receives broadcasts from the audio service and acts as needed.
public class Audio64571$AudioServiceReceiver extends BroadcastReceiver {

    /**
     * Set once in the constructor; each handler reads and writes the activity's package-visible
     * fields and methods through it.
     */
    final Audio64571 activity;

    public Audio64571$AudioServiceReceiver(Audio64571 audio) {
        activity = audio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (activity.isServicePlaying()) {
            if ("com.selnozo.fullmp3.broadcast.STATE_CHANGED".equals(action)) {
                String stateString = intent.getStringExtra("com.selnozo.fullmp3.extra.STATE");
                intent.getIntExtra("com.selnozo.fullmp3.extra.PLAYER_TYPE", 0);
                // Enum.valueOf throws IllegalArgumentException if the extra names no PlayerState,
                // and NullPointerException if the extra is missing.
                PlayerState state = PlayerState.valueOf(stateString);
                switch (state) {
                    case Preparing:
                        if (activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        // The gate above already holds, so passing true shows the pause button
                        // while the track is still loading.
                        activity.updatePlayPauseButtons(true);
                        activity.stopProgressIndicator();
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setTimeCurrent("0:00");
                        break;
                    case Stopped:
                        // resetSeekBar puts the bar at 0 and the elapsed time at 0:00.
                        activity.resetSeekBar();
                        activity.updatePlayPauseButtons(false);
                        activity.stopProgressIndicator();
                        // The title is cleared only when it shows something other than the
                        // no-track text, so that message stays on screen.
                        if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                        break;
                    case Playing:
                        // updateSeekBar re-reads duration and position from the service and
                        // schedules the once-a-second position updater.
                        activity.updateSeekBar();
                        activity.updatePlayPauseButtons(true);
                        activity.stopProgressIndicator();
                        break;
                    case Paused:
                        activity.updatePlayPauseButtons(false);
                        // Only Paused starts the blinking time; Preparing, Stopped and Playing all
                        // stop it.
                        activity.startProgressIndicator();
                        break;
                    default:
                        break;
                }
                // The cast holds because refreshList installs a PlaylistAdapter; the adapter is
                // null until the first refreshList call.
                BaseAdapter baseAdapter = (BaseAdapter) activity.getListAdapter();
                if (baseAdapter != null) {
                    baseAdapter.notifyDataSetChanged();
                }
            } else if ("com.selnozo.fullmp3.broadcast.POSITION_CHANGED".equals(action)) {
                if (activity.seekBar != null) {
                    // The position is in the same units as the seek bar's max, which updateSeekBar
                    // takes from getDuration; a missing extra gives 0, shown as 0:00.
                    int seekPosition = intent.getIntExtra("com.selnozo.fullmp3.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(seekPosition);
                    activity.setTimeCurrent(TimeFormatter.format(seekPosition));
                }
            } else if ("com.selnozo.fullmp3.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingString = intent.getStringExtra("com.selnozo.fullmp3.extra.NOW_PLAYING_TEXT");
                // A missing or empty text shows the no-track string instead of a blank title.
                if (nowPlayingString == null || nowPlayingString.length() == 0) {
                    nowPlayingString = activity.getString(R.string.no_track);
                } else if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped
                        && activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                    // the service is stopped, so the now-playing text is not shown
                    nowPlayingString = "";
                }
                activity.setTrackTitle(nowPlayingString);
            } else if ("com.selnozo.fullmp3.broadcast.TRACK_CHANGED".equals(action)) {
                // nothing to do when the track changes
            } else if ("com.selnozo.fullmp3.broadcast.ERROR".equals(action)) {
                String error = intent.getStringExtra("com.selnozo.fullmp3.extra.ERROR_MESSAGE");
                if (error != null) {
                    // A null message leaves the current title in place.
                    activity.setTrackTitle(error);
                }
            }
        }
    }
}

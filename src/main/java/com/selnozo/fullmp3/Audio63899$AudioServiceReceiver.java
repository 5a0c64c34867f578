/*
 * Turns playback broadcasts from the audio service into updates on the list activity: track title,
 * play/pause buttons, seek bar, elapsed time and the blinking time display. Every branch first
 * checks that the activity's playlist is the one the service is playing, so broadcasts about
 * another playlist leave this screen untouched. A state change refreshes the controls for that
 * state and then redraws the list rows. Position and title broadcasts update only their own views.
 * An error broadcast puts its message in the title line.
 */
package com.selnozo.fullmp3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio63899$AudioServiceReceiver extends BroadcastReceiver {

    /**
     * Set once by the constructor; every handler reads views and the bound service through this
     * activity.
     */
    final Audio63899 activity;

    public Audio63899$AudioServiceReceiver(Audio63899 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // The service may be playing a playlist owned by another screen; those broadcasts are
        // ignored here.
        if (activity.isPlayingPlaylist()) {
            if ("com.selnozo.fullmp3.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.selnozo.fullmp3.extra.STATE");
                // The state travels as the enum constant's name, so it must match a PlayerState
                // constant for valueOf to succeed.
                switch (PlayerState.valueOf(stateName)) {
                    // A new track is starting: show its title, show the pause button, stop
                    // blinking, and rewind the bar and clock to zero.
                    case Preparing:
                        if (activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        activity.updatePlayPauseButtons(true);
                        activity.showProgress();
                        if (activity.seekBar != null)
                            activity.seekBar.setProgress(0);
                        activity.setCurrentTime("0:00");
                        break;
                    case Stopped:
                        // The title is cleared only when it isn't already the "no track" text, so
                        // that message stays on screen after a stop.
                        activity.resetSeekBar();
                        activity.updatePlayPauseButtons(false);
                        activity.showProgress();
                        if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                        break;
                    case Playing:
                        // refreshSeekBar reads position and duration from the service and, while
                        // playing, schedules the periodic progress updater.
                        activity.refreshSeekBar();
                        activity.updatePlayPauseButtons(true);
                        activity.showProgress();
                        break;
                    case Paused:
                        // Paused makes the elapsed-time view blink instead of hiding it.
                        activity.updatePlayPauseButtons(false);
                        activity.hideProgress();
                        break;
                    default:
                        break;
                }
                // Rows are redrawn after every state change so the adapter can reflect the new
                // playing state of each track.
                BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            } else if ("com.selnozo.fullmp3.broadcast.POSITION_CHANGED".equals(action)) {
                if (activity.seekBar != null) {
                    int seekPosition = intent.getIntExtra("com.selnozo.fullmp3.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(seekPosition);
                    activity.setCurrentTime(TimeFormatter.format(seekPosition));
                }
            } else if ("com.selnozo.fullmp3.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String titleText = intent.getStringExtra("com.selnozo.fullmp3.extra.NOW_PLAYING_TEXT");
                // An empty title falls back to the "no track" text; a stopped service blanks the
                // title unless it already shows that text.
                if (titleText == null || titleText.length() == 0) {
                    titleText = activity.getString(R.string.no_track);
                } else if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped
                        && activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                    titleText = "";
                }
                activity.setTrackTitle(titleText);
            } else if ("com.selnozo.fullmp3.broadcast.ERROR".equals(action)) {
                String message = intent.getStringExtra("com.selnozo.fullmp3.extra.ERROR_MESSAGE");
                if (message != null)
                    activity.setTrackTitle(message);
            }
        }
    }
}

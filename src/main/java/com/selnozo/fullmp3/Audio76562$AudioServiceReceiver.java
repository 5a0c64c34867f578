/*
 * Turns playback broadcasts from the audio service into updates on the owning activity's screen. A
 * state change switches the play/pause buttons, resets or refreshes the seek bar and time label,
 * starts or stops the blinking of the paused time, and then redraws the list rows. Position
 * broadcasts move the seek bar, and now-playing and error texts replace the track title. Every
 * action is handled only while the service is playing the activity's own playlist. The activity
 * registers this receiver in onStart and unregisters it in onStop, so it only sees broadcasts sent
 * while the activity is started.
 */
package com.selnozo.fullmp3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio76562$AudioServiceReceiver extends BroadcastReceiver {
   final Audio76562 activity;

   public Audio76562$AudioServiceReceiver(final Audio76562 activity) {
      super();
      this.activity = activity;
   }

   @Override
   public void onReceive(final Context context, final Intent intent) {
      final String action = intent.getAction();
      // If the service is playing some other playlist, every action is dropped, errors included,
      // so this screen never shows another playlist's progress.
      if (activity.isPlayingPlaylist()) {
         if ("com.selnozo.fullmp3.broadcast.STATE_CHANGED".equals(action)) {
            final String stateName = intent.getStringExtra("com.selnozo.fullmp3.extra.STATE");
            // A missing or unrecognised state name comes back as null, and the broadcast is then
            // ignored without redrawing the list.
            final PlayerState state = parsePlayerState(stateName);
            if (state == null) {
               return;
            }
            switch (state) {
               // A track is starting, so the title is taken from the service, the pause button is
               // shown and the seek bar and time go back to zero. Any paused-state blinking stops
               // and the time label is made visible again.
               case Preparing:
                  if (activity.audioService != null) {
                     activity.setTrackTitle(activity.audioService.getNowPlayingText());
                  }
                  activity.updatePlayPauseButtons(true);
                  if (activity.progressController != null && activity.timeCurrent != null) {
                     activity.progressController.stopBlinking();
                     activity.timeCurrent.setVisibility(View.VISIBLE);
                  }
                  if (activity.seekBar != null) {
                     activity.seekBar.setProgress(0);
                  }
                  activity.setTimeCurrent("0:00");
                  break;
               case Playing:
                  // refreshSeekBar reads the duration and position again and schedules seekUpdater
                  // for as long as the service reports playing.
                  activity.refreshSeekBar();
                  activity.updatePlayPauseButtons(true);
                  if (activity.progressController != null && activity.timeCurrent != null) {
                     activity.progressController.stopBlinking();
                     activity.timeCurrent.setVisibility(View.VISIBLE);
                  }
                  break;
               case Paused:
                  activity.updatePlayPauseButtons(false);
                  if (activity.progressController != null) {
                     // While paused, only the blinking starts; the seek bar keeps its last
                     // position.
                     activity.progressController.startBlinking();
                  }
                  break;
               case Stopped:
                  // The seek bar can be nulled by onServiceDisconnected or onStop, so it is looked
                  // up again before it is reset.
                  if (activity.seekBar == null) {
                     activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
                  }
                  if (activity.seekBar != null) {
                     activity.seekBar.setProgress(0);
                  }
                  activity.setTimeCurrent("0:00");
                  activity.updatePlayPauseButtons(false);
                  if (activity.progressController != null && activity.timeCurrent != null) {
                     activity.progressController.stopBlinking();
                     activity.timeCurrent.setVisibility(View.VISIBLE);
                  }
                  // A status other than "no track" is cleared once playback stops
                  final boolean haveStatus = activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track));
                  if (haveStatus) {
                     activity.setTrackTitle("");
                  }
                  break;
            }

            // The rows are redrawn after every recognised state so that per-row state shown by the
            // adapter follows the player.
            final BaseAdapter baseAdapter = (BaseAdapter)activity.getListAdapter();
            if (baseAdapter != null) {
               baseAdapter.notifyDataSetChanged();
            }
         } else if ("com.selnozo.fullmp3.broadcast.POSITION_CHANGED".equals(action)) {
            if (activity.seekBar != null) {
               // A missing position extra counts as 0, which shows 0:00.
               final int position = intent.getIntExtra("com.selnozo.fullmp3.extra.SEEK_POSITION", 0);
               activity.seekBar.setProgress(position);
               activity.setTimeCurrent(TimeFormatter.format(position));
            }
         } else if ("com.selnozo.fullmp3.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            String playerStatus = intent.getStringExtra("com.selnozo.fullmp3.extra.NOW_PLAYING_TEXT");
            // Empty or missing text falls back to the "no track" string. When the service is
            // stopped, a non-empty title other than "no track" is blanked, the same rule the
            // Stopped case applies.
            if (playerStatus == null || playerStatus.length() == 0) {
               playerStatus = activity.getString(R.string.no_track);
            } else if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped) {
               final boolean haveStatus = activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track));
               if (haveStatus) {
                  playerStatus = "";
               }
            }
            activity.setTrackTitle(playerStatus);
         } else if ("com.selnozo.fullmp3.broadcast.TRACK_CHANGED".equals(action)) {
         } else if ("com.selnozo.fullmp3.broadcast.ERROR".equals(action)) {
            final String errorText = intent.getStringExtra("com.selnozo.fullmp3.extra.ERROR_MESSAGE");
            // A null error message leaves the current title unchanged.
            if (errorText != null) {
               activity.setTrackTitle(errorText);
            }
         }
      }
   }

   /**
    * valueOf throws IllegalArgumentException for unknown names, so both a null name and an unknown
    * name map to null for the caller to skip.
    */
   private static PlayerState parsePlayerState(final String stateName) {
      if (stateName == null) {
         return null;
      }
      try {
         return PlayerState.valueOf(stateName);
      } catch (final IllegalArgumentException e) {
         return null;
      }
   }
}

/*
 * Turns the playback service's broadcasts into updates of the owning activity's controls. Nothing
 * happens unless isPlayingPlaylist() reports that the service holds the activity's own playlist.
 * After that, the action decides the work: a state change sets buttons, blinking, seek bar and
 * title and then redraws the list; a position change moves the seek bar and time label; new
 * now-playing text replaces the title; an error shows its message as the title. The receiver reads
 * and writes the activity's package-visible fields directly.
 */
package com.selnozo.fullmp3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio63423$AudioServiceReceiver extends BroadcastReceiver {
   final Audio63423 activity;


   public Audio63423$AudioServiceReceiver(Audio63423 activity) {
      this.activity = activity;
   }

   /**
    * Null covers both an absent extra and a name that is no PlayerState constant, so valueOf's
    * IllegalArgumentException never leaves onReceive.
    */
   private static PlayerState parseState(String state) {
      if(state == null) {
         return null;
      }

      try {
         return PlayerState.valueOf(state);
      } catch(IllegalArgumentException e) {
         return null;
      }
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      // Broadcasts about another playlist are dropped here, so this screen does not show progress
      // of a list it does not hold.
      if(this.activity.isPlayingPlaylist()) {
         if("com.selnozo.fullmp3.broadcast.STATE_CHANGED".equals(action)) {
            String state = intent.getStringExtra("com.selnozo.fullmp3.extra.STATE");
            intent.getIntExtra("com.selnozo.fullmp3.extra.PLAYER_TYPE", 0);
            PlayerState playerState = parseState(state);
            if(playerState == null) {
               return;
            }

            switch(playerState) {
            // A new track resets the controls: title from the service, pause button shown,
            // blinking stopped, bar and time back to zero.
            case Preparing:
               if(this.activity.audioService != null) {
                  this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
               }

               Audio63423.showPlaying(this.activity, true);
               Audio63423.stopBlinking(this.activity);
               if(this.activity.seekBar != null) {
                  this.activity.seekBar.setProgress(0);
               }

               this.activity.setCurrentTime("0:00");
               break;
            // The title is cleared unless it already shows the no_track placeholder, which is
            // kept.
            case Stopped:
               Audio63423.resetSeekBar(this.activity);
               Audio63423.showPlaying(this.activity, false);
               Audio63423.stopBlinking(this.activity);
               if(this.activity.statusText != null
                     && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                  this.activity.setTrackTitle("");
               }
               break;
            case Playing:
               Audio63423.traceStateChange();
               this.activity.updateSeekBar();
               Audio63423.showPlaying(this.activity, true);
               Audio63423.stopBlinking(this.activity);
               break;
            case Paused:
               Audio63423.showPlaying(this.activity, false);
               Audio63423.startBlinking(this.activity);
               break;
            default:
               break;
            }

            // Redrawn after every recognised state so the rows follow it; the cast requires the
            // list adapter to be a BaseAdapter.
            BaseAdapter adapter = (BaseAdapter)this.activity.getListAdapter();
            if(adapter != null) {
               adapter.notifyDataSetChanged();
            }
         } else if("com.selnozo.fullmp3.broadcast.POSITION_CHANGED".equals(action)) {
            if(this.activity.seekBar != null) {
               // The same value is used as seek bar progress and as the time label, so it shares
               // the unit of the getDuration() maximum that updateSeekBar sets; an absent extra
               // gives 0.
               int position = intent.getIntExtra("com.selnozo.fullmp3.extra.SEEK_POSITION", 0);
               this.activity.seekBar.setProgress(position);
               this.activity.setCurrentTime(Audio63423.formatTime(position));
            } else {
               Audio63423.tracePosition();
            }
         } else if("com.selnozo.fullmp3.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            Audio63423.traceNowPlayingText();
            String text = intent.getStringExtra("com.selnozo.fullmp3.extra.NOW_PLAYING_TEXT");
            // Empty or absent text becomes the no_track placeholder; real text is blanked when the
            // service is stopped and the title is not the placeholder. Example: text "Song",
            // service Stopped, title "Old" gives "".
            if(text != null && text.length() != 0) {
               if(this.activity.audioService != null && this.activity.audioService.getState() == PlayerState.Stopped
                     && this.activity.statusText != null
                     && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                  text = "";
               }
            } else {
               text = this.activity.getString(R.string.no_track);
            }

            this.activity.setTrackTitle(text);
         } else if(!"com.selnozo.fullmp3.broadcast.TRACK_CHANGED".equals(action)
               && "com.selnozo.fullmp3.broadcast.ERROR".equals(action)) {
            // TRACK_CHANGED matches no branch; only ERROR gets here, and a null message leaves the
            // title alone.
            String message = intent.getStringExtra("com.selnozo.fullmp3.extra.ERROR_MESSAGE");
            if(message != null) {
               this.activity.setTrackTitle(message);
            }
         }
      }
   }
}

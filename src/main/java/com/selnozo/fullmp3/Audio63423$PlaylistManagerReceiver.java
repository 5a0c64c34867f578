/*
 * Applies the playlist manager service's results to the activity. LOADED and EXPANDED both take
 * the manager's static current playlist and make it the activity's playlist with the stored repeat
 * and shuffle modes. They then reconcile it with the playback service, redraw the list and mode
 * icons, and may hand it to the service. LOADED also saves it and refreshes the seek bar and
 * blinking, and EXPANDED always hides the progress spinner. NOT_LOADED starts an expansion, and an
 * ERROR with status ERROR_EXPANDING hides the spinner.
 */
package com.selnozo.fullmp3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio63423$PlaylistManagerReceiver extends BroadcastReceiver {
   final Audio63423 activity;


   public Audio63423$PlaylistManagerReceiver(Audio63423 activity) {
      this.activity = activity;
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      // Stays true only when the service exists and holds either no playlist or the one the
      // activity had before this broadcast; since && binds tighter than ||, an absent service
      // alone clears it, which keeps the later service calls off null.
      boolean switchNow = true;
      String action = intent.getAction();
      if("com.selnozo.fullmp3.Audio63423.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
         if(this.activity.audioService == null || this.activity.audioService.getPlaylist() != null
               && !this.activity.audioService.getPlaylist().isSameAs(this.activity.playlist)) {
            switchNow = false;
         }

         // Modes are read before the playlist is replaced and then applied to it, so the user's
         // stored choices win over those the loaded list carries.
         RepeatMode repeatMode = this.activity.getRepeatMode();
         PlaylistMode playlistMode = this.activity.getPlaylistMode();
         // A null result from the manager leaves every activity field untouched.
         Playlist playlist = Audio63423_PlaylistManager.getCurrentPlaylist();
         if(playlist != null) {
            this.activity.playlist = playlist;
            this.activity.playlist.setRepeatMode(repeatMode);
            this.activity.playlist.setPlaylistMode(playlistMode);
            Audio63423.syncServicePlaylist(this.activity, this.activity.playlist);
            Audio63423.showPlaylist(this.activity, this.activity.getListView());
            Audio63423.updateModeIndicators(this.activity);
            this.activity.savePlaylist();
            if(switchNow) {
               this.activity.audioService.setPlaylist(this.activity.playlist);
               this.activity.audioService.notifyPlaylistChanged();
            }

            Audio63423.traceStateChange();
            this.activity.updateSeekBar();
            Audio63423.tracePosition();
            // If the service is paused on this playlist, the elapsed time starts blinking at once,
            // as the Paused broadcast would make it.
            if(this.activity.audioService != null && this.activity.isPlayingPlaylist()
                  && this.activity.audioService.getState() == PlayerState.Paused) {
               Audio63423.startBlinking(this.activity);
            }

            Audio63423.traceCacheState();
         }
      } else if("com.selnozo.fullmp3.Audio63423.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
         // No saved list could be used, so one is rebuilt from resources through the manager.
         this.activity.expandPlaylist();
      } else if("com.selnozo.fullmp3.Audio63423.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
         if(this.activity.audioService == null || this.activity.audioService.getPlaylist() != null
               && !this.activity.audioService.getPlaylist().isSameAs(this.activity.playlist)) {
            switchNow = false;
         }

         RepeatMode repeatMode = this.activity.getRepeatMode();
         PlaylistMode playlistMode = this.activity.getPlaylistMode();
         Playlist playlist = Audio63423_PlaylistManager.getCurrentPlaylist();
         if(playlist != null) {
            this.activity.playlist = playlist;
            this.activity.playlist.setRepeatMode(repeatMode);
            this.activity.playlist.setPlaylistMode(playlistMode);
            Audio63423.syncServicePlaylist(this.activity, this.activity.playlist);
            Audio63423.showPlaylist(this.activity, this.activity.getListView());
            Audio63423.updateModeIndicators(this.activity);
            // There is no savePlaylist call here; the expand request already carried
            // SAVE_AFTER_EXPANDING.
            if(switchNow) {
               this.activity.audioService.setPlaylist(this.activity.playlist);
               this.activity.audioService.notifyPlaylistChanged();
            }

            Audio63423.traceCacheState();
         }

         // Runs even when no playlist came back, ending the spinner started by expandPlaylist.
         this.activity.hideProgressAction();
      } else if(!"com.selnozo.fullmp3.Audio63423.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
            && "com.selnozo.fullmp3.Audio63423.PlaylistManager.broadcast.ERROR".equals(action)) {
         // PLAYLIST_SAVED matches no branch. A status that is no PlaylistStatus constant ends the
         // call, and only ERROR_EXPANDING has an effect.
         String statusName = intent.getStringExtra("com.selnozo.fullmp3.PlaylistManager.extra.STATUS");
         if(statusName != null) {
            PlaylistStatus status;
            try {
               status = PlaylistStatus.valueOf(statusName);
            } catch(IllegalArgumentException e) {
               return;
            }
            switch(status) {
            case ERROR_EXPANDING:
               this.activity.hideProgressAction();
               break;
            default:
               break;
            }
         }
      }
   }
}

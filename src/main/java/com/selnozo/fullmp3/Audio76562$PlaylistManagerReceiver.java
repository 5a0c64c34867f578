/*
 * Applies the results of the playlist manager service to the activity. When a load or expansion
 * succeeds, the manager's current playlist replaces the activity's playlist, takes on the user's
 * present shuffle and repeat modes, is handed to the audio service, and redraws the list and
 * indicators. A failed load falls back to expansion. Expansion success, or an expansion error,
 * hides the refresh progress indicator. The activity registers this receiver in onStart and
 * unregisters it in onStop.
 */
package com.selnozo.fullmp3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio76562$PlaylistManagerReceiver extends BroadcastReceiver {
   final Audio76562 activity;

   public Audio76562$PlaylistManagerReceiver(final Audio76562 activity) {
      super();
      this.activity = activity;
   }

   @Override
   public void onReceive(final Context context, final Intent intent) {
      final String action = intent.getAction();
      if ("com.selnozo.fullmp3.Audio76562.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
         // This is evaluated before activity.playlist is replaced, so it compares the service
         // against the old playlist: it is true when the service has no playlist or is holding the
         // one being replaced, and in that case the service is given the new one below.
         boolean playlistShared = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSameAs(activity.playlist));
         // The modes are read before the swap and applied to the new playlist, so a loaded
         // playlist takes the modes currently stored in preferences rather than those it came
         // with.
         RepeatMode oldRepeatMode = activity.getRepeatMode();
         PlaylistMode oldPlaylistMode = activity.getPlaylistMode();
         // The playlist is handed over through a static field of the manager rather than in the
         // intent. A null value means nothing is applied.
         final Playlist p = Audio76562_PlaylistManager.getCurrentPlaylist();
         if (p != null) {
            activity.playlist = p;
            activity.playlist.setRepeatMode(oldRepeatMode);
            activity.playlist.setPlaylistMode(oldPlaylistMode);
            activity.syncServicePlaylist(activity.playlist);
            activity.updateList(activity.getListView());
            activity.updateShuffleIndicator(activity.getPlaylistMode());
            activity.updateRepeatIndicator(activity.getRepeatMode());
            // Only the loaded branch saves again; the expanded branch does not, because
            // expandPlaylist already asks the manager to save after expanding.
            activity.savePlaylist();
            if (playlistShared) {
               activity.audioService.setPlaylist(activity.playlist);
               activity.audioService.notifyPlaylistChanged();
            }
            activity.refreshSeekBar();
            // refreshSeekBar does not start the blinking, so a service that is paused on this
            // playlist gets it started here.
            if (activity.audioService != null && activity.isPlayingPlaylist() && activity.audioService.getState() == PlayerState.Paused) {
               if (activity.progressController != null) {
                  activity.progressController.startBlinking();
               }
            }
         }
      } else if ("com.selnozo.fullmp3.Audio76562.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
         // A playlist that could not be loaded is rebuilt by expansion, and the result comes back
         // as PLAYLIST_EXPANDED or ERROR.
         activity.expandPlaylist();
      } else if ("com.selnozo.fullmp3.Audio76562.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
         boolean playlistShared = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSameAs(activity.playlist));
         RepeatMode oldRepeatMode = activity.getRepeatMode();
         PlaylistMode oldPlaylistMode = activity.getPlaylistMode();
         final Playlist p = Audio76562_PlaylistManager.getCurrentPlaylist();
         if (p != null) {
            activity.playlist = p;
            activity.playlist.setRepeatMode(oldRepeatMode);
            activity.playlist.setPlaylistMode(oldPlaylistMode);
            activity.syncServicePlaylist(activity.playlist);
            activity.updateList(activity.getListView());
            activity.updateShuffleIndicator(activity.getPlaylistMode());
            activity.updateRepeatIndicator(activity.getRepeatMode());
            if (playlistShared) {
               activity.audioService.setPlaylist(activity.playlist);
               activity.audioService.notifyPlaylistChanged();
            }
         }
         // Progress is hidden even when no playlist came back, so the spinner never outlives the
         // expansion.
         activity.hideProgress();
      } else if ("com.selnozo.fullmp3.Audio76562.PlaylistManager.broadcast.ERROR".equals(action)) {
         final String statusText = intent.getStringExtra("com.selnozo.fullmp3.PlaylistManager.extra.STATUS");
         final PlaylistStatus status = parsePlaylistStatus(statusText);
         if (status != null) {
            // Only ERROR_EXPANDING needs action; other statuses and unparseable status text change
            // nothing.
            switch (status) {
               case ERROR_EXPANDING:
                  activity.hideProgress();
                  break;
            }
         }
      }
   }

   /**
    * A null or unknown status name maps to null instead of letting valueOf throw.
    */
   private static PlaylistStatus parsePlaylistStatus(final String statusText) {
      if (statusText == null) {
         return null;
      }
      try {
         return PlaylistStatus.valueOf(statusText);
      } catch (final IllegalArgumentException e) {
         return null;
      }
   }
}

/*
 * Connects Audio63423 to the playback service. On connect it stores the service, refreshes the
 * seek bar and starts blinking if the player is paused. It then matches playlists: the service
 * takes the activity's list when it has none, or the activity takes the service's list when they
 * are the same. Finally it redraws the list if needsRefresh is set and shows the playing state; a
 * disconnect only clears bound.
 */
package com.selnozo.fullmp3;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection implements ServiceConnection
{
   final Audio63423 audio;
   
   PlaybackServiceConnection(Audio63423 audio)
   {
      this.audio = audio;
   }
   
   @Override
   public final void onServiceConnected(ComponentName name, IBinder service)
   {
      // The binder must be a ServiceBinder, or the cast throws ClassCastException.
      this.audio.audioService = (AudioService)((ServiceBinder)service).getService();
      this.audio.bound = true;
      this.audio.updateSeekBar();
      if (this.audio.audioService.getState() == PlayerState.Paused) Audio63423.startBlinking(this.audio);
      // audioService was set just above, so in practice this depends on the activity having a
      // playlist.
      if ((this.audio.playlist != null) && (this.audio.audioService != null))
      {
         Playlist playlist = this.audio.audioService.getPlaylist();
         // A null or empty service playlist is replaced by the activity's; a different non-empty
         // one is left in place.
         if ((playlist == null) || (playlist.size() == 0))
         {
            this.audio.audioService.setPlaylist(this.audio.playlist);
            this.audio.audioService.notifyPlaylistChanged();
            this.audio.audioService.setAutoResume(Audio63423.autoResume);
         }
         else if (this.audio.playlist.isSameAs(playlist))
         {
            // The service's instance replaces the activity's, so both sides and the adapter share
            // one object.
            this.audio.playlist = playlist;
            this.audio.audioService.notifyPlaylistChanged();
            this.audio.audioService.setAutoResume(Audio63423.autoResume);
            PlaylistAdapter adapter = (PlaylistAdapter)this.audio.getListAdapter();
            if (adapter != null) adapter.setPlaylist(playlist);
         }
         if (this.audio.needsRefresh)
         {
            Audio63423.showPlaylist(this.audio, this.audio.getListView());
            this.audio.updateSeekBar();
         }
      }
      // Runs even without a playlist, so the playing indicator matches the service after every
      // connect.
      Audio63423.showPlaying(this.audio, this.audio.audioService.isPlaying());
   }
   
   @Override
   public final void onServiceDisconnected(ComponentName name)
   {
      this.audio.bound = false;
   }
}

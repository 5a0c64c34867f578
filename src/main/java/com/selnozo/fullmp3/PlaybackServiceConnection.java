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
      // The binder must be an AudioCacheBinder, or the cast throws ClassCastException.
      this.audio.audioService = (AudioService)((AudioCacheBinder)service).a();
      this.audio.bound = true;
      this.audio.updateSeekBar();
      audio.syncPlaybackUi();
      if (this.audio.audioService.u() == PlayerState.Paused) this.audio.updateControls();
      if ((this.audio.playlist != null) && (this.audio.audioService != null))
      {
         Playlist playlist = this.audio.audioService.t();
         // An empty or missing service playlist is replaced by this activity's playlist, and
         // playback starts at the start position.
         if ((playlist == null) || (playlist.c() == 0))
         {
            this.audio.audioService.a(this.audio.playlist);
            this.audio.audioService.b();
            this.audio.audioService.c(audio.getStartPosition());
         }
         else if (this.audio.playlist.a(playlist))
         {
            this.audio.playlist = playlist;
            this.audio.audioService.b();
            this.audio.audioService.c(audio.getStartPosition());
            audio.getStartPosition();
            PlaylistAdapter adapter = (PlaylistAdapter)this.audio.getListAdapter();
            if (adapter != null) adapter.a(playlist);
         }
         audio.getStartPosition();
         // Saved state is restored only when the activity marked itself as needing a refresh.
         if (this.audio.needsRefresh)
         {
            audio.refreshPlaylistState();
            audio.restorePlaybackState();
         }
      }
      this.audio.updateIndicators();
   }
   
   @Override
   public final void onServiceDisconnected(ComponentName name)
   {
      // audioService stays set after a disconnect; bound is the only flag that changes.
      this.audio.bound = false;
   }
}

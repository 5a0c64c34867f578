/*
 * Connects Audio63888 to its AudioService in the same way the Audio63425 connection does. On
 * connect it stores the service, marks it bound, refreshes the controls and compares playlists. A
 * non-empty service list that the activity's list needs an update from wins and is handed to the
 * list adapter. An empty or null service list is filled from the activity's list instead.
 * Disconnect only clears audioServiceBound.
 */
package com.selnozo.fullmp3;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection2
  implements ServiceConnection
{
  final Audio63888 activity;

  AudioServiceConnection2(Audio63888 paramAudio63888)
  {
    this.activity = paramAudio63888;
  }

  @Override
  public final void onServiceConnected(ComponentName paramComponentName, IBinder paramIBinder)
  {
    // Both casts must hold: the binder must be an AudioCacheBinder whose service is an
    // AudioService, or a ClassCastException is thrown.
    this.activity.audioService = ((AudioService)((AudioCacheBinder)paramIBinder).getService());
    this.activity.audioServiceBound = true;
    this.activity.refreshControls();
    Audio63888 localConnectedActivity = this.activity;
    Audio63888.access$4000();
    // A paused player triggers access$6800 before any playlist work.
    if (this.activity.audioService.getState() == PlayerState.Paused)
      Audio63888.access$6800(this.activity);
    // A null activity playlist skips the whole reconciling block.
    if ((this.activity.playlist != null) && (this.activity.audioService != null))
    {
      Playlist localPlaylist = this.activity.audioService.getPlaylist();
      if ((localPlaylist != null) && (localPlaylist.size() != 0))
      {
        // If the lists already agree, the service keeps its list and the adapter is left alone.
        if (this.activity.playlist.needsUpdateFrom(localPlaylist))
        {
          this.activity.playlist = localPlaylist;
          this.activity.audioService.reloadPlaylist();
          AudioService localAudioService = this.activity.audioService;
          Audio63888 localIndexActivity = this.activity;
          localAudioService.setCurrentIndex(Audio63888.access$4800());
          Audio63888 localRefreshActivity = this.activity;
          Audio63888.access$4800();
          PlaylistAdapter localPlaylistAdapter = (PlaylistAdapter)this.activity.getListAdapter();
          if (localPlaylistAdapter != null)
            localPlaylistAdapter.setPlaylist(localPlaylist);
        }
      }
      else
      {
        // The service has no tracks yet, so hand it the activity's playlist
        this.activity.audioService.setPlaylist(this.activity.playlist);
        this.activity.audioService.reloadPlaylist();
        AudioService localAudioService = this.activity.audioService;
        Audio63888 localIndexActivity = this.activity;
        localAudioService.setCurrentIndex(Audio63888.access$4800());
      }
      Audio63888 localRefreshActivity = this.activity;
      Audio63888.access$4800();
      // Playback-related calls run only when startOnConnect is set, after both playlists match.
      if (this.activity.startOnConnect)
      {
        Audio63888.access$7600(this.activity);
        Audio63888.access$7700(this.activity);
      }
    }
    // Reached on every connect, even when the activity has no playlist.
    Audio63888.access$7100(this.activity);
  }

  @Override
  public final void onServiceDisconnected(ComponentName paramComponentName)
  {
    // audioService keeps its old reference; callers should check audioServiceBound.
    this.activity.audioServiceBound = false;
  }
}

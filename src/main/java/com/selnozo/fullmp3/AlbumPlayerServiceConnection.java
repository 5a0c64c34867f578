/*
 * Attaches Audio63422 to the bound audio service and reconciles playlists. On connect it stores
 * the service, refreshes the seek bar and starts the progress indicator if the player is paused.
 * It then either hands the screen's playlist to a service that has none, or adopts the service's
 * instance when both lists match. A pending sync then refreshes the list and the seek bar, and the
 * play/pause control always ends up matching isPlaying().
 */
package com.selnozo.fullmp3;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AlbumPlayerServiceConnection implements ServiceConnection {
    final Audio63422 audio;

    AlbumPlayerServiceConnection(Audio63422 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        audio.audioService = (AudioService) ((ServiceBinder) service).getService();
        audio.serviceBound = true;
        audio.updateSeekBar();
        if (audio.audioService.getState() == PlayerState.Paused) {
            Audio63422.startProgressIndicator(audio);
        }
        if (audio.playlist != null && audio.audioService != null) {
            Playlist playlist = audio.audioService.getPlaylist();
            // An empty service receives this screen's playlist.
            if (playlist == null || playlist.size() == 0) {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.notifyPlaylistChanged();
                audio.audioService.setAutoResume(Audio63422.autoResume);
            } else if (audio.playlist.isSameAs(playlist)) {
                audio.playlist = playlist;
                audio.audioService.notifyPlaylistChanged();
                audio.audioService.setAutoResume(Audio63422.autoResume);
                PlaylistAdapter adapter = (PlaylistAdapter) audio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            if (audio.pendingSync) {
                Audio63422.refreshListOf(audio, audio.getListView());
                audio.updateSeekBar();
            }
        }
        Audio63422.showPlayPause(audio, audio.audioService.isPlaying());
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        audio.serviceBound = false;
    }
}

package com.selnozo.fullmp3;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Player service binding; on connect it reconciles the service's playlist with this screen's.
 */
final class AlbumPlayerServiceConnection implements ServiceConnection {
    final Audio63422 audio;

    AlbumPlayerServiceConnection(Audio63422 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        audio.audioService = (AudioService) ((ServiceBinder) service).getService();
        audio.serviceConnected = true;
        audio.updateSeekBar();
        Audio63422.resetProgressDisplay();
        if (audio.audioService.getState() == PlayerState.Paused) {
            Audio63422.onServicePaused(audio);
        }
        if (audio.playlist != null && audio.audioService != null) {
            Playlist playlist = audio.audioService.getPlaylist();
            // An empty service receives this screen's playlist and pending index.
            if (playlist == null || playlist.size() == 0) {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.loadPlaylist();
                audio.audioService.setCurrentIndex(Audio63422.getPendingIndex());
            } else if (audio.playlist.isDifferentFrom(playlist)) {
                audio.playlist = playlist;
                audio.audioService.loadPlaylist();
                audio.audioService.setCurrentIndex(Audio63422.getPendingIndex());
                Audio63422.getPendingIndex();
                PlaylistAdapter adapter = (PlaylistAdapter) audio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            Audio63422.getPendingIndex();
            // Redraws and restores the list only when a sync was pending before the service
            // connected.
            if (audio.pendingSync) {
                Audio63422.refreshPlaylistView(audio);
                Audio63422.restorePlaylistState(audio);
            }
        }
        Audio63422.finishServiceConnect(audio);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        audio.serviceConnected = false;
    }
}

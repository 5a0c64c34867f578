/*
 * Attaches Audio63274 to the bound audio service. On connect it stores the service, refreshes the
 * playback UI and progress display, and runs the paused handler if the player is paused. It then
 * reconciles playlists: a service with no list receives the screen's and loads it at the pending
 * index, while a service holding a different list has its list adopted by the screen and the
 * adapter. finishServiceConnect runs last, whether or not the screen has a playlist.
 */
package com.selnozo.fullmp3;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class QueuePlayerServiceConnection implements ServiceConnection {
    final Audio63274 audio;

    QueuePlayerServiceConnection(Audio63274 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        audio.audioService = (AudioService) ((ServiceBinder) service).getService();
        audio.serviceBound = true;
        audio.refreshPlaybackUi();
        Audio63274.resetProgressDisplay();
        if (audio.audioService.getState() == PlayerState.Paused) {
            Audio63274.onServicePaused(audio);
        }
        if (audio.playlist != null && audio.audioService != null) {
            Playlist playlist = audio.audioService.getPlaylist();
            if (playlist == null || playlist.size() == 0) {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.loadPlaylist();
                audio.audioService.setCurrentIndex(Audio63274.getPendingIndex());
            } else if (audio.playlist.isDifferentFrom(playlist)) {
                audio.playlist = playlist;
                audio.audioService.loadPlaylist();
                audio.audioService.setCurrentIndex(Audio63274.getPendingIndex());
                Audio63274.getPendingIndex();
                PlaylistAdapter adapter = (PlaylistAdapter) audio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            Audio63274.getPendingIndex();
            // needsPlaylistRefresh redraws the list and restores its state after any playlist swap
            // above.
            if (audio.needsPlaylistRefresh) {
                Audio63274.refreshPlaylistView(audio);
                Audio63274.restorePlaylistState(audio);
            }
        }
        Audio63274.finishServiceConnect(audio);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        audio.serviceBound = false;
    }
}

package com.selnozo.fullmp3;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * On bind, stores the player service and reconciles the playlist between the screen and the
 * service.
 */
final class AudioServiceConnection implements ServiceConnection {
    final Audio63424 audio;

    AudioServiceConnection(Audio63424 audio) {
        this.audio = audio;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder rawBinder) {
        AudioCacheBinder binder = (AudioCacheBinder) rawBinder;
        audio.audioService = (AudioService) binder.getService();
        audio.serviceConnected = true;
        audio.refreshPlayerControls();
        Audio63424.logPlayerState();
        // A service that is already paused is shown as paused at once.
        if (audio.audioService.getState() == PlayerState.Paused) {
            Audio63424.onPaused(audio);
        }
        if (audio.playlist != null && audio.audioService != null) {
            Playlist servicePlaylist = audio.audioService.getPlaylist();
            // A non-empty service playlist wins over this screen's list; an empty or null one is
            // replaced by the screen's list.
            if (servicePlaylist != null && servicePlaylist.size() != 0) {
                if (audio.playlist.isDifferentFrom(servicePlaylist)) {
                    // The adapter is switched too, so the list shows the service's playlist.
                    audio.playlist = servicePlaylist;
                    audio.audioService.applyPlaylist();
                    audio.audioService.setPlaybackMode(Audio63424.currentPlaybackMode());
                    Audio63424.currentPlaybackMode();
                    PlaylistAdapter playlistAdapter = (PlaylistAdapter) audio.getListAdapter();
                    if (playlistAdapter != null) {
                        playlistAdapter.setPlaylist(servicePlaylist);
                    }
                }
            } else {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.applyPlaylist();
                audio.audioService.setPlaybackMode(Audio63424.currentPlaybackMode());
            }
            Audio63424.currentPlaybackMode();
            if (audio.needsPlaylistRefresh) {
                Audio63424.refreshPlaylistView(audio);
                Audio63424.refreshNowPlayingView(audio);
            }
        }
        // Controls are refreshed even when there is no playlist to reconcile.
        Audio63424.updatePlaybackControls(audio);
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        // The service reference is kept; only the flag records the lost connection.
        audio.serviceConnected = false;
    }
}

/*
 * Runs when the audio service binds: stores the service on the activity, marks it bound, refreshes
 * the seek bar and play/pause buttons, and starts the progress indicator if playback is paused. It
 * then syncs playlists: a non-empty service playlist that matches the activity's replaces the
 * activity's copy and the adapter's, while a null or empty one receives the activity's playlist.
 * Disconnection only clears the bound flag.
 */
package com.selnozo.fullmp3;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection implements ServiceConnection {
    final Audio64571 audio;

    AudioServiceConnection(Audio64571 audio) {
        this.audio = audio;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder rawBinder) {
        ServiceBinder binder = (ServiceBinder) rawBinder;
        audio.audioService = (AudioService) binder.getService();
        audio.serviceBound = true;
        audio.updateSeekBar();
        if (audio.audioService.getState() == PlayerState.Paused) {
            audio.startProgressIndicator();
        }
        if (audio.playlist != null && audio.audioService != null) {
            Playlist servicePlaylist = audio.audioService.getPlaylist();
            // A non-empty service playlist that does not match is left alone, and the activity
            // keeps its own list.
            if (servicePlaylist != null && servicePlaylist.size() != 0) {
                if (audio.playlist.isSameAs(servicePlaylist)) {
                    audio.playlist = servicePlaylist;
                    audio.audioService.notifyPlaylistChanged();
                    audio.audioService.setAutoResume(Audio64571.autoResume);
                    PlaylistAdapter playlistAdapter = (PlaylistAdapter) audio.getListAdapter();
                    if (playlistAdapter != null) {
                        playlistAdapter.setPlaylist(servicePlaylist);
                    }
                }
            } else {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.notifyPlaylistChanged();
                audio.audioService.setAutoResume(Audio64571.autoResume);
            }
            if (audio.playOnLoad) {
                audio.refreshList(audio.getListView());
                audio.updateSeekBar();
            }
        }
        // Reached on every connect, even when the activity has no playlist.
        audio.updatePlayPauseButtons(audio.audioService.isPlaying());
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        audio.serviceBound = false;
    }
}

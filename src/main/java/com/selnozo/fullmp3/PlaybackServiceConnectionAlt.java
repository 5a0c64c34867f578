/*
 * Connects Audio63896 to the playback service once bound. It stores the service, sets serviceBound
 * and refreshes the controls, then reconciles the screen's playlist with the service's. An empty
 * service playlist receives the screen's; a matching one becomes the instance shared by screen,
 * service and adapter; any other is left alone. access$7100 runs last on every connect, and
 * disconnect only clears serviceBound.
 */
package com.selnozo.fullmp3;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * ServiceConnection for AudioService playback binding.
 */
final class PlaybackServiceConnectionAlt implements ServiceConnection {
    final Audio63896 audio;

    PlaybackServiceConnectionAlt(Audio63896 audio) {
        this.audio = audio;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        ServiceBinder binder = (ServiceBinder) service;
        audio.audioService = (AudioService) binder.getService();
        audio.serviceBound = true;

        audio.updatePlaybackControls();
        Audio63896.access$4000();
        // Only a Paused state triggers Audio63896.access$6800.
        if (audio.audioService.getState() == com.selnozo.fullmp3.PlayerState.Paused) {
            Audio63896.access$6800(audio);
        }

        // A null screen playlist skips all reconciliation, including the restore steps.
        if (audio.playlist != null && audio.audioService != null) {
            Playlist servicePlaylist = audio.audioService.getPlaylist();
            // A null or empty service playlist is filled with the screen's and refreshed.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.refreshPlaylist();
                audio.audioService.setUsePlaylistView(Audio63896.access$4800());
            } else if (audio.playlist.matches(servicePlaylist)) {
                // After this, screen and service hold the same object, and the adapter is pointed
                // at it too.
                audio.playlist = servicePlaylist;
                audio.audioService.refreshPlaylist();
                audio.audioService.setUsePlaylistView(Audio63896.access$4800());

                Audio63896.access$4800();
                PlaylistAdapter adapter = (PlaylistAdapter) audio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }

            Audio63896.access$4800();
            // Restore runs only when restoreOnConnect is set, access$7600 before access$7700.
            if (audio.restoreOnConnect) {
                Audio63896.access$7600(audio);
                Audio63896.access$7700(audio);
            }
        }

        Audio63896.access$7100(audio);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        audio.serviceBound = false;
    }
}

package com.selnozo.fullmp3;

/**
 * On binding, syncs the player's playlist with the one held by the service and resumes playback.
 */
final class Audio64573PlayerConnection implements android.content.ServiceConnection {

    Audio64573PlayerConnection(final Audio64573 player) {

        this.player = player;
    }

    @Override
    public final void onServiceConnected(
        android.content.ComponentName className, 
        android.os.IBinder service) {

        player.audioService = (AudioService) ((ServiceBinder) service).getService();
        player.serviceBound = true;
        player.updateNowPlaying();
        Audio64573.refreshPlaybackState();
        if (player.audioService.getState() == PlayerState.Paused)
            Audio64573.showPausedState(player);

        // The audioService check is always true here, since it was assigned and used above.
        if ((player.playlist != null) && (player.audioService != null)) {
            Playlist list = player.audioService.getPlaylist();
            // An empty or missing service playlist is replaced by the player's own list.
            if ((list == null) || (list.size() == 0)) {
                // No playlist stored, store the current one.
                player.audioService.setPlaylist(player.playlist);
                player.audioService.reload();
                player.audioService.startPlayback(
                    Audio64573.getPlaybackState());
            }
            else if (player.playlist.differsFrom(list)) {
                // The service holds a different playlist; take it over.
                player.playlist = list;
                player.audioService.reload();
                player.audioService.startPlayback(
                    Audio64573.getPlaybackState());

                Audio64573.getPlaybackState();

                PlaylistAdapter adapter = 
                    (PlaylistAdapter) player.getListAdapter();
                if (adapter != null)
                    adapter.setPlaylist(list);
            }
            Audio64573.getPlaybackState();
            // Pending work queued before the bind runs only now that the service is present.
            if (player.pendingPlaylistSync) {
                Audio64573.runPendingSync(player);
                Audio64573.runPendingTask(player);
            }
        }
        Audio64573.refreshPlaylistUi(player);
    }

    @Override
    public final void onServiceDisconnected(android.content.ComponentName className) {
        // Only the flag is cleared; audioService keeps the last reference.
        player.serviceBound = false;
    }

    final Audio64573 player;
}

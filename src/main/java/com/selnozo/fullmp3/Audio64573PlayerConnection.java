/*
 * Connects an Audio64572 player to the audio service. On connect it stores the service, refreshes
 * the now-playing display and pauses the progress indicator if the service is paused. It then
 * reconciles the playlists: an empty service list receives the player's list, while a matching one
 * replaces the player's list and its adapter contents. A pending sync then refreshes the list
 * view, and the play buttons follow the service's playing state. Disconnect only lowers the bound
 * flag.
 */
package com.selnozo.fullmp3;

final class Audio64573PlayerConnection implements android.content.ServiceConnection {

    Audio64573PlayerConnection(final Audio64572 player) {

        this.player = player;
    }

    @Override
    public final void onServiceConnected(
        android.content.ComponentName className, 
        android.os.IBinder service) {

        player.audioService = (AudioService) ((ServiceBinder) service).getService();
        player.serviceBound = true;
        player.updateNowPlaying();
        if (player.audioService.getState() == PlayerState.Paused)
            Audio64572.pauseProgressIndicator(player);

        if ((player.playlist != null) && (player.audioService != null)) {
            Playlist list = player.audioService.getPlaylist();
            // A null or zero-length service list counts as empty. When the lists differ and the
            // service list has items, the service keeps its own list and the player's list is left
            // unchanged.
            if ((list == null) || (list.size() == 0)) {
                // No playlist stored, store the current one.
                player.audioService.setPlaylist(player.playlist);
                player.audioService.notifyPlaylistChanged();
                player.audioService.setAutoResume(
                    Audio64572.autoResume);
            }
            else if (player.playlist.isSameAs(list)) {
                // The service holds this playlist already; take its copy over.
                player.playlist = list;
                player.audioService.notifyPlaylistChanged();
                player.audioService.setAutoResume(
                    Audio64572.autoResume);

                PlaylistAdapter adapter = 
                    (PlaylistAdapter) player.getListAdapter();
                if (adapter != null)
                    adapter.setPlaylist(list);
            }
            if (player.pendingPlaylistSync) {
                Audio64572.updateList(player, player.getListView());
                player.updateNowPlaying();
            }
        }
        Audio64572.showPlayingButtons(player, player.audioService.isPlaying());
    }

    @Override
    public final void onServiceDisconnected(android.content.ComponentName className) {
        player.serviceBound = false;
    }

    final Audio64572 player;
}

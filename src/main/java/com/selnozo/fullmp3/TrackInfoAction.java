/*
 * Posted with one item and its fetched tags. It removes dialog 3, applies the tags through
 * applyTrackInfo, resets the saved scroll offset and marks the track info as shown before the
 * dialog opens.
 */
package com.selnozo.fullmp3;

/**
 * Applies fetched track info and opens dialog 2.
 */
final class TrackInfoAction implements Runnable {

    TrackInfoAction(
        Audio64572 player, 
        AudioItem audioItem, 
        TrackInfo2 track) {
        this.player = player;
        this.item = audioItem;
        this.track = track;
    }

    @Override
    public final void run() {
        player.removeDialog(3);
        Audio64572.applyTrackInfo(player, item, track);
        Audio64572.resetTrackInfoScrollY(player);
        player.showingTrackInfo = true;
        player.showDialog(2);
    }

    final Audio64572 player;
    final AudioItem item;
    final TrackInfo2 track;
}

package com.selnozo.fullmp3;

/**
 * Applies fetched track info, opens dialog 2 and then refreshes that item's row.
 */
final class Audio64573PlayTask implements Runnable {

    Audio64573PlayTask(
        Audio64573 player, 
        AudioItem audioItem, 
        TrackInfo2 track) {
        this.player = player;
        this.item = audioItem;
        this.track = track;
    }

    @Override
    public final void run() {
        player.removeDialog(3);
        Audio64573.applyTrackInfo(player, item, track);
        Audio64573.prepareTrackInfoDialog(player);
        player.showingTrackInfo = true;
        player.showDialog(2);
        Audio64573.updateTrackItem(player, item.getId());
    }

    final Audio64573 player;
    final AudioItem item;
    final TrackInfo2 track;
}

/*
 * Posted as a Runnable. It removes dialog 3 and releases the current task and the pending item. It
 * then fills the title and description from the item alone, resets the saved scroll offset and
 * opens dialog 2.
 */
package com.selnozo.fullmp3;

/**
 * Opens the track info dialog with only the item's title and description, all tag fields empty.
 */
final class Audio64572LoadTask implements Runnable {

    Audio64572LoadTask(
        Audio64572 player, 
        AudioItem item) {

        this.owner = player;
        this.item = item;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        Audio64572.clearCurrentTask(owner);
        Audio64572.clearPendingItem(owner);
        owner.trackInfoTitle = item.getTitle();
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoYear = "";
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.getDescription();
        Audio64572.resetTrackInfoScrollY(owner);
        // Raised before showDialog so that the dialog's listeners can clear it when the dialog
        // closes.
        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }

    final Audio64572 owner;
    final AudioItem item;
}

/*
 * Opens dialog 2 for an item without fetched tags. It removes dialog 3, clears and resets the
 * track-info state, sets the title and path from the item with all tag fields empty, and prepares
 * the dialog before showing it.
 */
package com.selnozo.fullmp3;

final class Audio64573LoadTask implements Runnable {

    Audio64573LoadTask(
        Audio64573 player, 
        AudioItem item) {

        this.owner = player;
        this.item = item;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        Audio64573.clearTrackInfo(owner);
        Audio64573.resetTrackInfoFields(owner);
        owner.trackInfoTitle = item.getTitle();
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoYear = "";
        owner.trackInfoShoutcast = "";
        owner.trackInfoPath = item.getPath();
        Audio64573.prepareTrackInfoDialog(owner);
        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }

    final Audio64573 owner;
    final AudioItem item;
}

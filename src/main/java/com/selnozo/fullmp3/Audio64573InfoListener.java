/*
 * Removes dialog 3 and fills the player's track-info fields from the fetched tags and the item's
 * title and path. It then prepares dialog 2, marks the track info as shown, resets the fields and
 * opens the dialog.
 */
package com.selnozo.fullmp3;

final class Audio64573InfoListener implements TrackInfoListener2 {

    Audio64573InfoListener(
        Audio64573 player, 
        AudioItem item) {
        this.owner = player;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo track) {
        owner.removeDialog(3);
        Audio64573.clearTrackInfo(owner);
        owner.trackInfoTitle = item.getTitle();
        // A null track leaves artist, album and year empty, but the title and path still come from
        // the item.
        if (track != null) {
            owner.trackInfoArtist = track.getArtist();
            owner.trackInfoAlbum = track.getAlbum();
            owner.trackInfoYear = track.getYear();
        }
        else {
            owner.trackInfoArtist = "";
            owner.trackInfoAlbum = "";
            owner.trackInfoYear = "";
        }
        owner.trackInfoShoutcast = "";
        owner.trackInfoPath = item.getPath();
        Audio64573.prepareTrackInfoDialog(owner);
        owner.showingTrackInfo = true;
        Audio64573.resetTrackInfoFields(owner);
        owner.showDialog(2);
    }

    final Audio64573 owner;
    final AudioItem item;
}

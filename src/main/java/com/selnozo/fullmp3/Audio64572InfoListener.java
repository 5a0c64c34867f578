/*
 * Receives the fetched tags for one item. It removes dialog 3 and fills the player's track-info
 * fields from the tags and the item, then resets the saved scroll offset and opens dialog 2.
 */
package com.selnozo.fullmp3;

final class Audio64572InfoListener implements TrackInfoListener2 {

    Audio64572InfoListener(Audio64572 player, AudioItem item) {
        this.owner = player;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo track) {
        owner.removeDialog(3);
        Audio64572.clearCurrentTask(owner);
        owner.trackInfoTitle = item.getTitle();
        // A null result leaves artist, album and year empty, while title and description still come from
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
        // The shoutcast field is blanked for every result, with or without tags.
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.getDescription();
        Audio64572.resetTrackInfoScrollY(owner);
        // Raised just before showDialog so that the cancel and click listeners can clear it when
        // the dialog closes.
        owner.showingTrackInfo = true;
        Audio64572.clearPendingItem(owner);
        owner.showDialog(2);
    }

    final Audio64572 owner;
    final AudioItem item;
}

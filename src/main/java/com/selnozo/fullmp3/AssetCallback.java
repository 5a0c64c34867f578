package com.selnozo.fullmp3;

/**
 * TrackInfoListener2 callback that shows track info dialog.
 */
final class AssetCallback implements TrackInfoListener2 {
    final Audio64571 audio;
    final AudioItem item;

    AssetCallback(Audio64571 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    /**
     * A null trackInfo gives empty artist, album and year, while the title and description always
     * come from the item.
     */
    @Override
    public void onTrackInfo(TrackInfo trackInfo) {
        // removeDialog drops dialog 3 entirely rather than hiding it, so it is created anew next
        // time.
        audio.removeDialog(3);
        audio.metadataTask = null;
        // The title comes from the item, not from the tags.
        audio.trackInfoTitle = item.getTitle();
        if (trackInfo != null) {
            audio.trackInfoArtist = trackInfo.getArtist();
            audio.trackInfoAlbum = trackInfo.getAlbum();
            audio.trackInfoYear = trackInfo.getYear();
        } else {
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
        }
        // The shoutcast text is always cleared, even when the info has loaded.
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        // The new info opens scrolled to the top.
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.gettingTrackInfo = null;
        audio.showDialog(2);
    }
}

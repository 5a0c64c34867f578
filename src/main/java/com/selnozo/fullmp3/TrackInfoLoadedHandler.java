/*
 * Receives loaded metadata for one item: closes dialog 3, drops the probe task, and fills title
 * and URL from the item and artist, album and year from the metadata, or empty strings when it is
 * null. Shoutcast is always blanked. Views are refreshed and the flag set before track-info state
 * is cleared and dialog 2 shown.
 */
package com.selnozo.fullmp3;

final class TrackInfoLoadedHandler implements TrackInfoListener {
    private final AudioItem item;
    private final Audio63424 audio;

    TrackInfoLoadedHandler(Audio63424 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public void onTrackInfoLoaded(TrackMetadata metadata) {
        audio.removeDialog(3);
        Audio63424.clearProbeTask(audio);
        audio.trackInfoTitle = this.item.getTitle();
        if (metadata != null) {
            audio.trackInfoArtist = metadata.getArtist();
            audio.trackInfoAlbum = metadata.getAlbum();
            audio.trackInfoYear = metadata.getYear();
        } else {
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
        }
        audio.trackInfoShoutcast = "";
        audio.trackUrl = this.item.getUrl();
        Audio63424.updateTrackInfoViews(audio);
        audio.showingTrackInfo = true;
        Audio63424.clearTrackInfoState(audio);
        audio.showDialog(2);
    }
}

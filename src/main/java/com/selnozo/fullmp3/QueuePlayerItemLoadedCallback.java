/*
 * Fills Audio63274's track-info fields from a loaded TrackInfo plus the item's title and subtitle,
 * then swaps dialog 3 for dialog 2.
 */
package com.selnozo.fullmp3;

final class QueuePlayerItemLoadedCallback implements TrackInfoListener2 {
    final Audio63274 audio;
    final AudioItem item;

    QueuePlayerItemLoadedCallback(Audio63274 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onTrackInfoLoaded(TrackInfo info) {
        audio.removeDialog(3);
        Audio63274.cancelTrackInfoLoad(audio);
        audio.trackInfoTitle = item.getTitle();
        // A null info is accepted: artist, album and year become empty strings, so the dialog
        // shows only the title and subtitle.
        if (info != null) {
            audio.trackInfoArtist = info.getArtist();
            audio.trackInfoAlbum = info.getAlbum();
            audio.trackInfoYear = info.getYear();
        } else {
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
        }
        audio.trackInfoShoutcast = "";
        audio.trackInfoDetail = item.getSubtitle();
        Audio63274.clearTrackInfo(audio);
        audio.showingTrackInfo = true;
        Audio63274.resetTrackInfoFields(audio);
        audio.showDialog(2);
    }
}

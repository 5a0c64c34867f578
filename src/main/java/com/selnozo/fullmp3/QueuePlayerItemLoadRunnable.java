/*
 * Replaces dialog 3 with dialog 2 showing only the item's title and subtitle. The load is
 * cancelled and the fields reset first; then artist, album, year and shoutcast are blanked, and
 * showingTrackInfo is set before showDialog.
 */
package com.selnozo.fullmp3;

final class QueuePlayerItemLoadRunnable implements Runnable {
    final Audio63274 audio;
    final AudioItem item;

    QueuePlayerItemLoadRunnable(Audio63274 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        Audio63274.cancelTrackInfoLoad(audio);
        Audio63274.resetTrackInfoFields(audio);
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDetail = item.getSubtitle();
        Audio63274.clearTrackInfo(audio);
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}

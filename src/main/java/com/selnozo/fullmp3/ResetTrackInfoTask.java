/*
 * Closes dialog 3, clears the probe task and track-info state, then writes the title and URL from
 * the item with artist, album, year and shoutcast blank, refreshes the views and opens dialog 2
 * with showingTrackInfo set.
 */
package com.selnozo.fullmp3;

final class ResetTrackInfoTask implements Runnable {
    private final AudioItem item;
    private final Audio63424 audio;

    ResetTrackInfoTask(Audio63424 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public void run() {
        audio.removeDialog(3);
        Audio63424.clearProbeTask(audio);
        Audio63424.clearTrackInfoState(audio);
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackUrl = item.getUrl();
        Audio63424.updateTrackInfoViews(audio);
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}

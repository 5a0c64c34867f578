/*
 * Shows dialog 2 for an item whose details were not loaded. After dialog 3 is removed and
 * access$5000 and access$5300 run, only trackName and trackPath come from the item, and artist,
 * album, genre and comment are blanked. access$4600 and the showingTrackInfo flag come before
 * showDialog(2), so the dialog sees these values.
 */
package com.selnozo.fullmp3;

/**
 * Runnable that displays track info dialog immediately.
 */
final class ShowTrackInfoRunnable3 implements Runnable {
    final Audio63892 audio;
    final AudioItem item;

    ShowTrackInfoRunnable3(Audio63892 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public void run() {
        audio.removeDialog(3);
        Audio63892.access$5000(audio);
        Audio63892.access$5300(audio);
        audio.trackName = item.getTitle();
        audio.trackArtist = "";
        audio.trackAlbum = "";
        audio.trackGenre = "";
        audio.trackComment = "";
        audio.trackPath = item.getPath();
        Audio63892.access$4600(audio);
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}

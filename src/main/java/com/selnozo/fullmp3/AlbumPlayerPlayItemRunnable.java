/*
 * Replaces dialog 3 with dialog 2 showing one item's track info: it fills the fields from item and
 * result, resets the saved scroll offset, and sets showingTrackInfo before showDialog.
 */
package com.selnozo.fullmp3;

final class AlbumPlayerPlayItemRunnable implements Runnable {
    final Audio63422 audio;
    final AudioItem item;
    final TrackInfo2 result;

    AlbumPlayerPlayItemRunnable(Audio63422 audio, AudioItem item, TrackInfo2 result) {
        this.audio = audio;
        this.item = item;
        this.result = result;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        Audio63422.fillTrackInfo(audio, item, result);
        Audio63422.resetTrackInfoScrollY(audio);
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}

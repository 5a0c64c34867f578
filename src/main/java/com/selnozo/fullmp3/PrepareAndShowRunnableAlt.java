/*
 * Swaps dialog 3 for dialog 2. After removing 3 it runs Audio63896.access$3200 with item and
 * callback, then access$4600, and sets showingTrackInfo before showDialog(2). access$4100 runs
 * with the item's id only after the dialog is requested.
 */
package com.selnozo.fullmp3;

/**
 * Runnable that fills in the track info and shows its dialog.
 */
final class PrepareAndShowRunnableAlt implements Runnable {
    final Audio63896 audio;
    final AudioItem item;
    final TrackInfo2 callback;

    PrepareAndShowRunnableAlt(Audio63896 audio, AudioItem item, TrackInfo2 callback) {
        this.audio = audio;
        this.item = item;
        this.callback = callback;
    }

    @Override
    public void run() {
        audio.removeDialog(3);
        Audio63896.access$3200(audio, item, callback);
        Audio63896.access$4600(audio);
        audio.showingTrackInfo = true;
        audio.showDialog(2);
        Audio63896.access$4100(audio, item.getId());
    }
}

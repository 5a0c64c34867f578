/*
 * Swaps dialog 3 for dialog 2. The item's details from callback are applied and trackInfoScrollY
 * is reset to 0 before showDialog(2), so the dialog is built from the new details and starts at
 * the top.
 */
package com.selnozo.fullmp3;

/**
 * Runnable that fills in the track info and shows its dialog.
 */
final class PrepareAndShowRunnable implements Runnable {
    final Audio64571 audio;
    final AudioItem item;
    final TrackInfo2 callback;

    PrepareAndShowRunnable(Audio64571 audio, AudioItem item, TrackInfo2 callback) {
        this.audio = audio;
        this.item = item;
        this.callback = callback;
    }

    @Override
    public void run() {
        audio.removeDialog(3);
        audio.applyStreamInfo(item, callback);
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}

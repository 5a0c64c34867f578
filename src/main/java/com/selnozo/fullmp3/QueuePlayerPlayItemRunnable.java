/*
 * Swaps dialog 3 for dialog 2 filled from the item and result and marks showingTrackInfo. Once the
 * dialog has been requested, it sets the track title from the item's path.
 */
package com.selnozo.fullmp3;

final class QueuePlayerPlayItemRunnable implements Runnable {
    final Audio63274 audio;
    final AudioItem item;
    final TrackInfo2 result;

    QueuePlayerPlayItemRunnable(Audio63274 audio, AudioItem item, TrackInfo2 result) {
        this.audio = audio;
        this.item = item;
        this.result = result;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        Audio63274.showTrackInfo(audio, item, result);
        Audio63274.clearTrackInfo(audio);
        audio.showingTrackInfo = true;
        audio.showDialog(2);
        Audio63274.setTrackTitle(audio, item.getPath());
    }
}

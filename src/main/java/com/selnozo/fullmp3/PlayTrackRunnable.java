/*
 * Once stream info arrives, closes dialog 3, applies the info to the item, refreshes the info
 * views, sets showingTrackInfo, opens dialog 2 and then loads the item by its key.
 */
package com.selnozo.fullmp3;

final class PlayTrackRunnable implements Runnable {
    private final AudioItem item;
    private final StreamInfo info;
    private final Audio63424 audio;

    PlayTrackRunnable(Audio63424 audio, AudioItem item, StreamInfo info) {
        this.audio = audio;
        this.item = item;
        this.info = info;
    }

    @Override
    public void run() {
        audio.removeDialog(3);
        Audio63424.applyStreamInfo(audio, item, info);
        Audio63424.updateTrackInfoViews(audio);
        audio.showingTrackInfo = true;
        audio.showDialog(2);
        Audio63424.loadItem(audio, item.getKey());
    }
}

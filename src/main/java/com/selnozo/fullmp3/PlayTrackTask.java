/*
 * Closes dialog 3, then applies the stream info and refreshes the track-info views on the
 * Audio63425 activity, sets showingTrackInfo, shows dialog 2 and loads the item by key as the last
 * step.
 */
package com.selnozo.fullmp3;

final class PlayTrackTask implements Runnable {
    private final AudioItem item;
    private final StreamInfo info;
    private final Audio63425 audio;

    PlayTrackTask(Audio63425 audio, AudioItem item, StreamInfo info) {
        this.audio = audio;
        this.item = item;
        this.info = info;
    }

    @Override
    public void run() {
        audio.removeDialog(3);
        audio.applyStreamInfo(item, info);
        audio.updateTrackInfoViews();
        audio.showingTrackInfo = true;
        audio.showDialog(2);
        audio.loadItem(item.getKey());
    }
}

/*
 * Receives load results for one item. A loaded track is passed with that item to
 * Audio63892.access$3700. An error with code -1 or -3 stores the reported id in
 * audio.lastErrorItem, and any other code changes nothing.
 */
package com.selnozo.fullmp3;

/**
 * PlaybackListener callback for track info refresh.
 */
final class TrackCallback implements PlaybackListener {
    final Audio63892 audio;
    final AudioItem item;

    TrackCallback(Audio63892 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public void onTrackLoaded(TrackInfo2 streamInfo) {
        Audio63892.access$3700(audio, item, streamInfo);
    }

    @Override
    public void onError(String itemId, int errorCode) {
        String errorMsg = "onError: " + errorCode + " for: " + itemId;
        switch (errorCode) {
            case -1:
            case -3:
                // The id stored is the one from the callback, not item.
                audio.lastErrorItem = itemId;
                break;
            default:
                break;
        }
    }
}

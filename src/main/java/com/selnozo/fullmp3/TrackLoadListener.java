/*
 * Receives the load result for one item. On success, it passes the item and track to access$3700.
 * Error types -3 and -1 store the failing path in errorPath; any other type leaves errorPath as it
 * was.
 */
package com.selnozo.fullmp3;

final class TrackLoadListener implements PlaybackListener {

    final AudioItem item;
    final Audio63896 audio;

    TrackLoadListener(Audio63896 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    public final void onTrackLoaded(TrackInfo2 track) {
        audio.access$3700(audio, item, track);
    }

    public final void onError(String localPath, int errorType) {
        String message = "onError: " + errorType + " for: " + localPath;
        switch (errorType) {
            case -3:
            case -1:
                audio.errorPath = localPath;
                break;
            default:
                break;
        }
    }
}

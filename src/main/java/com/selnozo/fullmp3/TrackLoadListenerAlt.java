package com.selnozo.fullmp3;

/**
 * Receives load results for one item; only error types -3 and -1 record the failing URI.
 */
final class TrackLoadListenerAlt implements PlaybackListener {

    final AudioItem item;
    final Audio63899 audio;

    TrackLoadListenerAlt(Audio63899 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    public final void onTrackLoaded(TrackInfo2 track) {
        audio.showTrackInfo(item, track);
    }

    public final void onError(String uri, int errorType) {
        switch (errorType) {
            case -3:
            case -1:
                // Other error types leave lastBadHtml unchanged.
                audio.lastBadHtml = uri;
                break;
            default:
                break;
        }
    }
}

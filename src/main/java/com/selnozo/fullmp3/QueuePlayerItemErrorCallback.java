/*
 * Handles playback callbacks for one item: loaded info goes to updateTrackInfo together with that
 * item, and errors -1 and -3 record the failing path in lastHtml while other codes are ignored.
 */
package com.selnozo.fullmp3;

final class QueuePlayerItemErrorCallback implements PlaybackListener {
    final Audio63274 audio;
    final AudioItem item;

    QueuePlayerItemErrorCallback(Audio63274 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo2Loaded(TrackInfo2 info) {
        Audio63274.updateTrackInfo(audio, item, info);
    }

    @Override
    public final void onError(String path, int errorCode) {
        new StringBuilder().append("onError: ").append(errorCode).append(" for: ").append(path).toString();
        switch (errorCode) {
        default:
            break;

        case -1:
        case -3:
            audio.lastHtml = path;
            break;
        }
    }
}

/*
 * Bridges playback events for one item to the activity: stream info is handed on to
 * onStreamInfoReceived together with that item, and errors are filtered by code.
 */
package com.selnozo.fullmp3;

final class PlaybackEventHandler implements PlaybackEventListener {
    private final AudioItem item;
    private final Audio63424 audio;

    PlaybackEventHandler(Audio63424 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public void onStreamInfo(StreamInfo streamInfo) {
        Audio63424.onStreamInfoReceived(audio, item, streamInfo);
    }

    @Override
    public void onError(String message, int errorCode) {
        String error = "onError: " + errorCode + " for: " + message;
        switch (errorCode) {
            case -3:
            case -1:
                // Codes -3 and -1 keep the message in lastBadHtml; every other code changes
                // nothing.
                audio.lastBadHtml = message;
            default:
        }
    }
}

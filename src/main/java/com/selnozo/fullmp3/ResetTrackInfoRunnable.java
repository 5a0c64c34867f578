/*
 * Closes dialog 3 and clears the probe task and pending item before writing the track fields, then
 * resets the scroll offset and sets showingTrackInfo ahead of showDialog(2).
 */
package com.selnozo.fullmp3;

/**
 * Fallback that opens the info dialog with only title and description, leaving the other fields blank.
 */
final class ResetTrackInfoRunnable implements Runnable {
    private final AudioItem item;
    private final Audio63423 audio;

    ResetTrackInfoRunnable(Audio63423 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public void run() {
        audio.removeDialog(3);
        Audio63423.clearProbeTask(audio);
        Audio63423.clearPendingItem(audio);
        audio.trackTitle = item.getTitle();
        // Fields from any earlier track are overwritten with empty strings rather than kept.
        audio.trackArtist = "";
        audio.trackAlbum = "";
        audio.trackYear = "";
        audio.trackShoutcast = "";
        audio.trackDescription = item.getDescription();
        Audio63423.resetScrollY(audio);
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}

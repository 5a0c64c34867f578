/*
 * Takes a track-info result for one item on the Audio63423 activity: closes dialog 3 and clears
 * the probe task, copies title and description from the item and artist, album and year from the
 * result, and resets the saved scroll offset. It then sets showingTrackInfo and clears the pending
 * item right before showing dialog 2.
 */
package com.selnozo.fullmp3;

final class TrackInfoResultHandler implements TrackInfoListener2 {
    private final AudioItem item;
    private final Audio63423 audio;

    TrackInfoResultHandler(Audio63423 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public void onTrackInfo(TrackInfo metadata) {
        audio.removeDialog(3);
        Audio63423.clearProbeTask(audio);
        audio.trackTitle = item.getTitle();
        // A null result still opens the dialog, with only title and description filled and the other
        // fields blank.
        if (metadata != null) {
            audio.trackArtist = metadata.getArtist();
            audio.trackAlbum = metadata.getAlbum();
            audio.trackYear = metadata.getYear();
        } else {
            audio.trackArtist = "";
            audio.trackAlbum = "";
            audio.trackYear = "";
        }
        audio.trackShoutcast = "";
        audio.trackDescription = item.getDescription();
        Audio63423.resetScrollY(audio);
        audio.showingTrackInfo = true;
        Audio63423.clearPendingItem(audio);
        audio.showDialog(2);
    }
}

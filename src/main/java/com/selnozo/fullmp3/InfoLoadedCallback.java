package com.selnozo.fullmp3;

/**
 * TrackInfoListener2 callback that shows track info dialog.
 */
final class InfoLoadedCallback implements TrackInfoListener2 {
    final Audio63892 audio;
    final AudioItem item;

    InfoLoadedCallback(Audio63892 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    /**
     * A null trackInfo gives empty artist, album and genre, while the title and path always come
     * from the item.
     */
    @Override
    public void onInfoLoaded(TrackInfo trackInfo) {
        audio.removeDialog(3);
        Audio63892.access$5000(audio);
        audio.trackName = item.getTitle();
        if (trackInfo != null) {
            audio.trackArtist = trackInfo.getArtist();
            audio.trackAlbum = trackInfo.getAlbum();
            audio.trackGenre = trackInfo.getGenre();
        } else {
            audio.trackArtist = "";
            audio.trackAlbum = "";
            audio.trackGenre = "";
        }
        // The comment is always cleared, even when the info has loaded.
        audio.trackComment = "";
        audio.trackPath = item.getPath();
        Audio63892.access$4600(audio);
        audio.showingTrackInfo = true;
        Audio63892.access$5300(audio);
        audio.showDialog(2);
    }
}

package com.selnozo.fullmp3;

/**
 * Fills the info fields from the fetched track info; a null result blanks artist, album and genre
 * but still shows dialog 2.
 */
final class TrackInfoCallbackAlt implements TrackInfoListener2 {

    final AudioItem item;
    final Audio63899 audio;

    TrackInfoCallbackAlt(Audio63899 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    public final void onTrackInfo(TrackInfo info) {
        audio.removeDialog(3);
        audio.access$5000(audio);
        audio.infoTitle = item.getTitle();
        if (null != info) {
            audio.infoArtist = info.getArtist();
            audio.infoAlbum = info.getAlbum();
            audio.infoGenre = info.getGenre();
        } else {
            audio.infoArtist = "";
            audio.infoAlbum = "";
            audio.infoGenre = "";
        }
        audio.infoComment = "";
        audio.infoDetails = item.getDetails();
        audio.access$4600(audio);
        audio.infoDialogShown = true;
        audio.access$5300(audio);
        // The fields are all set before showDialog so the dialog reads current values.
        audio.showDialog(2);
    }
}

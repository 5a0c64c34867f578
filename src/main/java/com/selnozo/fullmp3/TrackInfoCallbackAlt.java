/*
 * Receives fetched track info for one item on the Audio63899 screen. It removes dialog 3, clears
 * the metadata task and fills artist, album and year from the result, or with empty strings when
 * the result is null. Title and description come from the item and the shoutcast field is always
 * blank. It resets the scroll, sets showingTrackInfo, clears the pending item and shows dialog 2.
 */
package com.selnozo.fullmp3;

final class TrackInfoCallbackAlt implements TrackInfoListener2 {

    final AudioItem item;
    final Audio63899 audio;

    TrackInfoCallbackAlt(Audio63899 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    public final void onTrackInfo(TrackInfo info) {
        audio.removeDialog(3);
        audio.clearMetadataTask();
        audio.trackInfoTitle = item.getTitle();
        if (null != info) {
            audio.trackInfoArtist = info.getArtist();
            audio.trackInfoAlbum = info.getAlbum();
            audio.trackInfoYear = info.getYear();
        } else {
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
        }
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        audio.resetTrackInfoScroll();
        audio.showingTrackInfo = true;
        audio.clearPendingItem();
        audio.showDialog(2);
    }
}

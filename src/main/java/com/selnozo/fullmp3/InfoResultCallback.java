/*
 * Handles the track info lookup result for one item. It closes dialog 3, clears the load task,
 * copies the title, artist, album, year and description into the activity's mTrackInfo fields,
 * then shows dialog 2.
 */
package com.selnozo.fullmp3;

final class InfoResultCallback implements TrackInfoListener2
{
    final Audio63250 audio;
    final AudioItem item;

    InfoResultCallback(Audio63250 activity, AudioItem item)
    {
        this.audio = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo)
    {
        this.audio.removeDialog(3);
        this.audio.mLoadTask = null;
        this.audio.mTrackInfoTitle = this.item.getTitle();

        // A null result leaves artist, album and year as empty strings, so values from an earlier
        // track never show through.
        if (trackInfo != null)
        {
            this.audio.mTrackInfoArtist = trackInfo.getArtist();
            this.audio.mTrackInfoAlbum = trackInfo.getAlbum();
            this.audio.mTrackInfoYear = trackInfo.getYear();
        }
        else
        {
            this.audio.mTrackInfoArtist = "";
            this.audio.mTrackInfoAlbum = "";
            this.audio.mTrackInfoYear = "";
        }

        // This path never fills in Shoutcast details, so the field is always cleared here.
        this.audio.mTrackInfoShoutcast = "";

        this.audio.mTrackInfoDescription = this.item.getDescription();
        // Resetting the saved scroll offset makes the new info open at the top (see
        // ScrollToOffsetRunnable).
        this.audio.mTrackInfoScrollY = 0;
        this.audio.showingTrackInfo = true;
        this.audio.mPendingItem = null;
        this.audio.showDialog(2);
    }
}

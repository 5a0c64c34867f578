package com.selnozo.fullmp3;

/**
 * Receives track info for one item and fills the info dialog fields, using blanks when lookup
 * returned nothing.
 */
final class InfoResultCallback implements TrackInfoListener2
{
    final Audio63250 audio;
    final AudioItem item;

    InfoResultCallback(Audio63250 activity, AudioItem i)
    {
        this.audio = activity;
        this.item = i;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo)
    {
        // The progress dialog (id 3) is removed before the info dialog (id 2) is shown.
        this.audio.removeDialog(3);
        Audio63250.access$5000(this.audio);
        this.audio.trackInfoTitle = this.item.getTitle();

        // A null result still shows the dialog, with title and description from the item and empty
        // metadata fields.
        if (trackInfo != null)
        {
            this.audio.trackInfoArtist = trackInfo.getArtist();
            this.audio.trackInfoAlbum = trackInfo.getAlbum();
            this.audio.trackInfoYear = trackInfo.getYear();
        }
        else
        {
            this.audio.trackInfoArtist = "";
            this.audio.trackInfoAlbum = "";
            this.audio.trackInfoYear = "";
        }

        this.audio.trackInfoShoutcast = "";

        this.audio.trackInfoDescription = this.item.getDescription();
        Audio63250.access$4600(this.audio);
        this.audio.showingTrackInfo = true;
        Audio63250.access$5300(this.audio);
        this.audio.showDialog(2);
    }
}

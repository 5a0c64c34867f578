package com.selnozo.fullmp3;

/**
 * Shows the info dialog with only the item's title and URL, all other fields empty.
 */
final class TrackInfoRunnable3 implements Runnable
{
    final PlayerActivity activity;
    final AudioItem item;

    TrackInfoRunnable3(final PlayerActivity activity, final AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }

    public final void run()
    {
        this.activity.removeDialog(3);
        PlayerActivity.clearTrackInfo(this.activity);
        // The reset happens before the fields are filled, unlike the callback path.
        PlayerActivity.resetTrackInfoState(this.activity);
        this.activity.trackInfoTitle = this.item.getTitle();
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoUrl = this.item.getUrl();
        PlayerActivity.bindTrackInfoFields(this.activity);
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}

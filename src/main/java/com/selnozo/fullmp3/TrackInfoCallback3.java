/*
 * Handles a finished track-info lookup for Audio76562. It removes dialog 3, clears the pending
 * task and item, copies the title, description and tag fields into the activity, and opens dialog
 * 2 scrolled to the top.
 */
package com.selnozo.fullmp3;

final class TrackInfoCallback3 implements TrackInfoListener2
{
    final Audio76562 activity;
    final AudioItem item;

    TrackInfoCallback3(final Audio76562 activity, final AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }

    public final void onTrackInfo(final TrackInfo result)
    {
        this.activity.removeDialog(3);
        this.activity.pendingTask = null;
        this.activity.trackInfoTitle = this.item.getTitle();
        // A null result still opens the dialog, with artist, album and year set to empty strings
        // rather than null.
        if (result != null)
        {
            this.activity.trackInfoArtist = result.getArtist();
            this.activity.trackInfoAlbum = result.getAlbum();
            this.activity.trackInfoYear = result.getYear();
        }
        else
        {
            this.activity.trackInfoArtist = "";
            this.activity.trackInfoAlbum = "";
            this.activity.trackInfoYear = "";
        }
        // The shoutcast field is always emptied, whether or not a result arrived.
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.getDescription();
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        // pendingItem is cleared before showDialog(2), leaving nothing pending while the dialog is
        // open.
        this.activity.pendingItem = null;
        this.activity.showDialog(2);
    }
}

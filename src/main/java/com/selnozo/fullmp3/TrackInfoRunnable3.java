/*
 * Clears Audio76562's pending task and item and closes dialog 3 first, then fills the track-info
 * fields and opens dialog 2 at scroll position 0.
 */
package com.selnozo.fullmp3;

/**
 * Shows the info dialog with only the item's title and description, all other fields empty.
 */
final class TrackInfoRunnable3 implements Runnable
{
    final Audio76562 activity;
    final AudioItem item;

    TrackInfoRunnable3(final Audio76562 activity, final AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }

    public final void run()
    {
        this.activity.removeDialog(3);
        // Nulling pendingTask and pendingItem mirrors TrackInfoCallback3, so either path leaves
        // the activity with nothing pending.
        this.activity.pendingTask = null;
        this.activity.pendingItem = null;
        this.activity.trackInfoTitle = this.item.getTitle();
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.getDescription();
        // Reset to 0 and the flag set before showDialog(2), matching the other paths that open
        // dialog 2.
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}

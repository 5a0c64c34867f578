/*
 * Swaps dialog 3 for dialog 2 on Audio76562, after filling the track info from the item and its
 * stream info.
 */
package com.selnozo.fullmp3;

final class PlaybackStartRunnable implements Runnable
{
    final Audio76562 activity;
    final AudioItem item;
    final TrackInfo2 streamInfo;

    PlaybackStartRunnable(final Audio76562 activity, final AudioItem item, final TrackInfo2 streamInfo)
    {
        this.activity = activity;
        this.item = item;
        this.streamInfo = streamInfo;
    }

    public final void run()
    {
        this.activity.removeDialog(3);
        this.activity.fillTrackInfo(this.item, this.streamInfo);
        // Reset to 0 so the new info opens at its top rather than at the previous scroll offset.
        // The flag is set before showDialog(2).
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
        this.activity.isNewHtml(this.item.getUri());
    }
}

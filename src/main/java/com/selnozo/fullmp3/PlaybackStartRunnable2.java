/*
 * Swaps dialog 3 for dialog 2 on PlayerActivity2. Before the dialog opens, it shows the item's
 * track info with the stream info and binds the track-info fields.
 */
package com.selnozo.fullmp3;

final class PlaybackStartRunnable2 implements Runnable
{
    final PlayerActivity2 activity;
    final AudioItem item;
    final TrackInfo2 streamInfo;

    PlaybackStartRunnable2(final PlayerActivity2 activity, final AudioItem item, final TrackInfo2 streamInfo)
    {
        this.activity = activity;
        this.item = item;
        this.streamInfo = streamInfo;
    }

    public final void run()
    {
        this.activity.removeDialog(3);
        this.activity.showTrackInfo(this.item, this.streamInfo);
        PlayerActivity2.bindTrackInfoFields(this.activity);
        // The flag is set before showDialog(2) runs, and the item's key, not its URI, is then
        // passed to isNewHtml.
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
        this.activity.isNewHtml(this.item.getKey());
    }
}

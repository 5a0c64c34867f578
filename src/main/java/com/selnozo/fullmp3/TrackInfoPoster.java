/*
 * Holds an item and its loaded TrackInfo2; when run, it closes dialog 3, applies the stream info
 * to the activity and shows dialog 2.
 */
package com.selnozo.fullmp3;

final class TrackInfoPoster implements Runnable
{
    final Audio63250 activity;
    final AudioItem item;
    final TrackInfo2 result;

    TrackInfoPoster(Audio63250 activity, AudioItem item, TrackInfo2 result)
    {
        this.activity = activity;
        this.item = item;
        this.result = result;
    }

    @Override
    public final void run()
    {
        this.activity.removeDialog(3);
        // The item and result were captured at construction, so this applies the values from that
        // moment.
        this.activity.applyStreamInfo(this.item, this.result);
        // Reset after applying the info, so dialog 2 opens scrolled to the top.
        this.activity.mTrackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }

}

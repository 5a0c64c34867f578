/*
 * Receives the outcome of loading stream info for one item on Audio76562. A loaded result is shown
 * together with the item, and errors -1 and -3 record the failing URL.
 */
package com.selnozo.fullmp3;

final class StreamInfoCallback implements PlaybackListener
{
    final Audio76562 activity;
    final AudioItem item;

    StreamInfoCallback(Audio76562 activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }

    public final void onTrackLoaded(TrackInfo2 result)
    {
        this.activity.showTrackInfo(this.item, result);
    }

    public final void onError(String url, int errorCode)
    {
        // Any other error code leaves lastBadHtml unchanged.
        switch (errorCode)
        {
            case -3: 
            case -1: 
                this.activity.lastBadHtml = url;
                break;
        }
    }
}

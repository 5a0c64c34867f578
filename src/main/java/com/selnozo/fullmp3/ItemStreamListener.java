package com.selnozo.fullmp3;

/**
 * Receives stream lookup results for one item and remembers URLs that failed.
 */
final class ItemStreamListener implements PlaybackListener
{
    final PlayerActivity activity;
    final AudioItem item;

    ItemStreamListener(PlayerActivity activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }

    public final void onResult(TrackInfo2 result)
    {
        PlayerActivity.handleStreamResult(this.activity, this.item, result);
    }

    public final void onError(String url, int errorCode)
    {
        // This message is built but never used.
        String errMsg = "onError: " + errorCode + " for: " + url;
        switch (errorCode)
        {
            // Only error codes -3 and -1 record the URL; other codes are ignored.
            case -3: 
            case -1: 
                this.activity.lastBadHtml = url;
                break;
        }
    }
}

/*
 * Listens for playback events on one item. A loaded track's info is passed on through
 * postTrackInfo together with that item, and failing URIs are recorded.
 */
package com.selnozo.fullmp3;

final class PlaybackErrorCallback implements PlaybackListener
{
    final Audio63250 audio;
    final AudioItem item;

    PlaybackErrorCallback(Audio63250 activity, AudioItem item)
    {
        this.audio = activity;
        this.item = item;
    }

    @Override
    public final void onTrackLoaded(TrackInfo2 trackInfo)
    {
        this.audio.postTrackInfo(this.item, trackInfo);
    }

    @Override
    public final void onError(String uri, int errorCode)
    {
        // Only codes -3 and -1 store the URI in mLastBad7Html; every other code is ignored.
        switch (errorCode)
        {
            case -3:
            case -1:
                // Remember the URI that failed
                this.audio.mLastBad7Html = uri;
                break;

            default:
                break;
        }
    }
}

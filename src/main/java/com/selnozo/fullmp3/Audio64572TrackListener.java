/*
 * Passes the tags loaded for one item to Audio64572.postTrackInfo. On error codes -3 or -1 it
 * records the failing uri as the owner's lastBadHtml and ignores any other code.
 */
package com.selnozo.fullmp3;

final class Audio64572TrackListener implements PlaybackListener {

    Audio64572TrackListener(Audio64572 player, AudioItem item) {
        this.owner = player;
        this.item = item;
    }

    @Override
    public final void onTrackLoaded(TrackInfo2 track) {
        Audio64572.postTrackInfo(owner, item, track);
    }

    @Override
    public final void onError(String uri, int error) {
        switch (error) {
            case -3:
            case -1:
                owner.lastBadHtml = uri;
                break;
        }
    }

    final Audio64572 owner;
    final AudioItem item;
}

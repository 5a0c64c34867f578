/*
 * Passes the tags fetched for one item to Audio64573.showTrackInfo. On error codes -3 or -1 it
 * stores the failing string as the owner's lastHtml; any other code is ignored.
 */
package com.selnozo.fullmp3;

final class Audio64573TrackListener implements PlaybackListener {

    Audio64573TrackListener(
        Audio64573 player, 
        AudioItem item ) {

        this.owner = player;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo2 track) {
        Audio64573.showTrackInfo(owner, item, track);
    }

    @Override
    public final void onError(String str, int error) {
        String msg = "onError: " + error + " for: " + str;

        switch (error) {
            case -3:
            case -1:
                owner.lastHtml = str;
                break;
        }
    }

    final Audio64573 owner;
    final AudioItem item;
}

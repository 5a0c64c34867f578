/*
 * Shows dialog 2 for an item with only its title and description, after closing dialog 3 and
 * clearing the load task, the pending item and the other info fields.
 */
package com.selnozo.fullmp3;

final class ShowInfoDialogRunnable implements Runnable
{
    final Audio63250 audio;
    final AudioItem item;

    ShowInfoDialogRunnable(Audio63250 activity, AudioItem item)
    {
        this.audio = activity;
        this.item = item;
    }

    @Override
    public final void run()
    {
        this.audio.removeDialog(3);
        this.audio.mLoadTask = null;
        // Clearing the pending item and task first means a finished lookup leaves no state behind
        // for the next request.
        this.audio.mPendingItem = null;

        this.audio.mTrackInfoTitle = this.item.getTitle();
        this.audio.mTrackInfoArtist = "";
        this.audio.mTrackInfoAlbum = "";
        this.audio.mTrackInfoYear = "";
        this.audio.mTrackInfoShoutcast = "";
        this.audio.mTrackInfoDescription = this.item.getDescription();
        // The scroll offset is reset so the dialog opens at the top.
        this.audio.mTrackInfoScrollY = 0;
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
    }
}

package com.selnozo.fullmp3;

/**
 * Shows the info dialog with only the item's own title and description, all lookup fields left
 * blank.
 */
final class ShowInfoDialogRunnable implements Runnable
{
    final Audio63250 audio;
    final AudioItem item;

    ShowInfoDialogRunnable(Audio63250 activity, AudioItem i)
    {
        this.audio = activity;
        this.item = i;
    }

    @Override
    public final void run()
    {
        // Clears the progress dialog first so that two dialogs are never shown together.
        this.audio.removeDialog(3);
        Audio63250.access$5000(this.audio);
        Audio63250.access$5300(this.audio);

        this.audio.trackInfoTitle = this.item.getTitle();
        this.audio.trackInfoArtist = "";
        this.audio.trackInfoAlbum = "";
        this.audio.trackInfoYear = "";
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoDescription = this.item.getDescription();
        Audio63250.access$4600(this.audio);
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
    }
}

package com.selnozo.fullmp3;

/**
 * Shows the info dialog for an item with the lookup result, replacing the progress dialog.
 */
final class ShowTrackDialogRunnable implements Runnable
{
    final Audio63255 activity;
    final AudioItem item;
    final TrackInfo2 result;

    ShowTrackDialogRunnable(Audio63255 activity, AudioItem i, TrackInfo2 tp1)
    {
        this.activity = activity;
        this.item = i;
        this.result = tp1;
    }

    @Override
    public final void run()
    {
        // Dialog 3 is removed before dialog 2 is shown so that the two do not overlap.
        this.activity.removeDialog(3);
        Audio63255.access$3200(this.activity, this.item, this.result);
        Audio63255.access$4600(this.activity);
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
        // Runs after the dialog is shown and receives the item's ID.
        Audio63255.access$4100(this.activity, this.item.getId());
    }

}

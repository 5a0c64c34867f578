/*
 * When a dialog on PlayerActivity is cancelled while a task is pending, this cancels that task,
 * resets and clears the track-info state, and removes dialog 3.
 */
package com.selnozo.fullmp3;

import android.content.DialogInterface;

final class DialogCancelTaskListener implements DialogInterface.OnCancelListener
{
    final PlayerActivity activity;

    DialogCancelTaskListener(final PlayerActivity activity)
    {
        this.activity = activity;
    }

    public final void onCancel(final DialogInterface dialog)
    {
        // With no pending task, cancelling does nothing here and dialog 3 is not removed.
        if (this.activity.pendingTask != null)
        {
            this.activity.pendingTask.cancel(true);
            PlayerActivity.resetTrackInfoState(this.activity);
            PlayerActivity.clearTrackInfo(this.activity);
            this.activity.removeDialog(3);
        }
    }
}

package com.selnozo.fullmp3;

import android.content.DialogInterface;

/**
 * Cancelling the progress dialog also stops the background load behind it.
 */
final class CancelTaskListener implements DialogInterface.OnCancelListener
{
    final Audio63250 activity;

    CancelTaskListener(Audio63250 a)
    {
        this.activity = a;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface)
    {
        // With no task running nothing happens, and dialog 3 is left as it is.
        if (this.activity.loadTask != null)
        {
            // Cancel the task
            this.activity.loadTask.cancel(true);
            Audio63250.access$5300(this.activity);
            Audio63250.access$5000(this.activity);

            // Close the dialog
            this.activity.removeDialog(3);
        }
    }
}

/*
 * When the loading dialog is cancelled, this listener cancels the pending mLoadTask, forgets the
 * pending item and closes dialog 3.
 */
package com.selnozo.fullmp3;

import android.content.DialogInterface;

final class CancelTaskListener implements DialogInterface.OnCancelListener
{
    final Audio63250 activity;

    CancelTaskListener(Audio63250 activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface)
    {
        // If no task is pending, nothing happens, including no removeDialog call.
        if (this.activity.mLoadTask != null)
        {
            // Cancel the task
            this.activity.mLoadTask.cancel(true);
            // Clearing these lets a later request start fresh instead of seeing the cancelled
            // task.
            this.activity.mPendingItem = null;
            this.activity.mLoadTask = null;

            // Close the dialog
            this.activity.removeDialog(3);
        }
    }
}

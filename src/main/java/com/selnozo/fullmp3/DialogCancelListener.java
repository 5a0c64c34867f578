/*
 * Clears Audio64571's showingTrackInfo flag whenever a dialog is cancelled, so the activity stops
 * treating the dialog as shown.
 */
package com.selnozo.fullmp3;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener
{
    final Audio64571 activity;

    DialogCancelListener(final Audio64571 activity)
    {
        this.activity = activity;
    }

    public final void onCancel(final DialogInterface dialog)
    {
        this.activity.showingTrackInfo = false;
    }
}

/*
 * Clears the activity's showingTrackInfo flag when the track info dialog is cancelled, for example
 * with the back key.
 */
package com.selnozo.fullmp3;

import android.content.DialogInterface;

final class DismissCancelListener implements DialogInterface.OnCancelListener
{
    final Audio63250 activity;

    DismissCancelListener(Audio63250 activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface)
    {
        this.activity.showingTrackInfo = false;
    }
}

/*
 * Clears the activity's showingTrackInfo flag when a button on the track info dialog is clicked.
 */
package com.selnozo.fullmp3;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener
{
    final Audio63250 activity;

    DismissClickListener(Audio63250 activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        this.activity.showingTrackInfo = false;
    }
}

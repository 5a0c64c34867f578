package com.selnozo.fullmp3;

import android.content.DialogInterface;

/**
 * Cancelling the info dialog marks it as no longer showing.
 */
final class DialogCancelListener2 implements DialogInterface.OnCancelListener
{
    final PlayerActivity activity;

    DialogCancelListener2(final PlayerActivity activity)
    {
        this.activity = activity;
    }

    public final void onCancel(final DialogInterface dialog)
    {
        this.activity.showingTrackInfo = false;
    }
}

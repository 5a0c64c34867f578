package com.selnozo.fullmp3;

import android.content.DialogInterface;

/**
 * Pressing a dialog button marks the info dialog as no longer showing.
 */
final class DialogOkListener2 implements DialogInterface.OnClickListener
{
    final PlayerActivity activity;

    DialogOkListener2(final PlayerActivity activity)
    {
        this.activity = activity;
    }

    public final void onClick(final DialogInterface dialog, final int buttonId)
    {
        this.activity.showingTrackInfo = false;
    }
}

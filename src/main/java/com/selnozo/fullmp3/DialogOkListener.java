/*
 * Clears Audio64571's showingTrackInfo flag when a dialog button is clicked. buttonId is ignored,
 * so every button has the same effect.
 */
package com.selnozo.fullmp3;

import android.content.DialogInterface;

final class DialogOkListener implements DialogInterface.OnClickListener
{
    final Audio64571 activity;

    DialogOkListener(final Audio64571 activity)
    {
        this.activity = activity;
    }

    public final void onClick(final DialogInterface dialog, final int buttonId)
    {
        this.activity.showingTrackInfo = false;
    }
}

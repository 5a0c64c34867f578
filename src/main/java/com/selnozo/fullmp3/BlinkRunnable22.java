/*
 * Toggles the visibility of the activity's current-time view on each run. Repeated runs therefore
 * make that view blink.
 */
package com.selnozo.fullmp3;

import android.view.View;

final class BlinkRunnable22 implements Runnable
{
    final PlayerActivity2 activity;

    BlinkRunnable22(final PlayerActivity2 activity)
    {
        this.activity = activity;
    }

    public final void run()
    {
        if (this.activity.timeCurrent != null)
        {
            if (this.activity.trackInfoPending)
            {
                this.activity.timeCurrent.setVisibility(View.VISIBLE);
            }
            else
            {
                this.activity.timeCurrent.setVisibility(View.INVISIBLE);
            }
            // The flag is flipped after the view is updated, so the next run shows the opposite
            // state. While timeCurrent is null, neither the view nor the flag changes.
            this.activity.trackInfoPending = !this.activity.trackInfoPending;
        }
    }
}

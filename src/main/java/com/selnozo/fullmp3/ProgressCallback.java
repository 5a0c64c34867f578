/*
 * Toggles the visibility of Audio64571's timeCurrent view on each run, giving a blinking time
 * display; the runnable does not reschedule itself.
 */
package com.selnozo.fullmp3;

import android.view.View;

final class ProgressCallback implements Runnable 
{
    final Audio64571 activity;

    ProgressCallback(Audio64571 activity)
    {
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        // With no time view, nothing happens and blinkVisible keeps its value.
        if (this.activity.timeCurrent != null)
        {
            // Toggle time display
            if (this.activity.blinkVisible)
            {
                this.activity.timeCurrent.setVisibility(View.VISIBLE);
            }
            else
            {
                this.activity.timeCurrent.setVisibility(View.INVISIBLE);
            }

            // Flipped after being applied, so successive runs alternate between visible and
            // invisible.
            this.activity.blinkVisible = !this.activity.blinkVisible;
        }
    }

}

/*
 * Toggles the visibility of the activity's mCurrentTime view on each run, giving a blinking time
 * display; it does not repost itself, so something else must schedule it repeatedly.
 */
package com.selnozo.fullmp3;

import android.view.View;

final class BlinkRunnable implements Runnable 
{
    final Audio63250 activity;

    BlinkRunnable(Audio63250 activity)
    {
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        // With no time view, nothing happens and mBlinkVisible is not flipped.
        if (this.activity.mCurrentTime != null)
        {
            // Toggle time display
            if (this.activity.mBlinkVisible)
            {
                this.activity.mCurrentTime.setVisibility(View.VISIBLE);
            }
            else
            {
                this.activity.mCurrentTime.setVisibility(View.INVISIBLE);
            }

            // The flag is flipped after being applied, so each run shows the opposite of the
            // previous run.
            this.activity.mBlinkVisible = !this.activity.mBlinkVisible;
        }
    }

}

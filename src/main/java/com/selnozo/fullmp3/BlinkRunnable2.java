package com.selnozo.fullmp3;

import android.view.View;

/**
 * Each run flips the current-time view's visibility; posting it repeatedly makes the time blink.
 */
final class BlinkRunnable2 implements Runnable 
{
    final Audio63255 activity;

    BlinkRunnable2(Audio63255 a)
    {
        this.activity = a;
    }

    @Override
    public final void run()
    {
        // Does nothing while the view is absent, and the flag is then not flipped.
        if (this.activity.timeCurrent != null)
        {
            // Toggle time display
            if (this.activity.headerFlag)
            {
                this.activity.timeCurrent.setVisibility(View.VISIBLE);
            }
            else
            {
                this.activity.timeCurrent.setVisibility(View.INVISIBLE);
            }

            // Flipped after use so that consecutive runs alternate.
            this.activity.headerFlag = !this.activity.headerFlag;
        }
    }

}

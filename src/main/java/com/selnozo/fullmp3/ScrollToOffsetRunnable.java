/*
 * Scrolls the given ScrollView to horizontal 0 and to the activity's saved mTrackInfoScrollY.
 */
package com.selnozo.fullmp3;

import android.widget.ScrollView;

final class ScrollToOffsetRunnable implements Runnable
{
    final Audio63250 activity;
    final ScrollView scrollView;

    ScrollToOffsetRunnable(Audio63250 activity, ScrollView scrollView)
    {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override
    public final void run()
    {
        // The offset is read when run() executes, not when the runnable is built.
        this.scrollView.scrollTo(0, this.activity.mTrackInfoScrollY);
    }
}

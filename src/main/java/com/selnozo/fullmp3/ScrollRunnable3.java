package com.selnozo.fullmp3;

import android.widget.ScrollView;

/**
 * Restores the saved scroll offset of the track info view; posted so it runs after layout.
 */
final class ScrollRunnable3 implements Runnable
{
    final PlayerActivity activity;
    final ScrollView scrollView;

    ScrollRunnable3(final PlayerActivity activity, final ScrollView scrollView)
    {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    public final void run()
    {
        this.scrollView.scrollTo(0, this.activity.trackInfoScrollY);
    }
}

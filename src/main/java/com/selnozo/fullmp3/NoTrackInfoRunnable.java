/*
 * Removes dialog 3 on Audio76562 and shows a long toast with the unable_to_get_track_info string.
 */
package com.selnozo.fullmp3;

import android.widget.Toast;

final class NoTrackInfoRunnable implements Runnable
{
    final Audio76562 activity;

    NoTrackInfoRunnable(final Audio76562 activity)
    {
        this.activity = activity;
    }

    public final void run()
    {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}

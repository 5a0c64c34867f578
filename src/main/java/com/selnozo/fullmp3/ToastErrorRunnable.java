/*
 * Closes dialog 3 and shows a long toast saying the track info could not be fetched.
 */
package com.selnozo.fullmp3;

import android.widget.Toast;

final class ToastErrorRunnable implements Runnable
{
    final Audio63250 activity;

    ToastErrorRunnable(Audio63250 activity)
    {
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}

/*
 * Turns user drags of PlayerActivity's seek bar into seeks on the audio service, and keeps the
 * current-time text in step with the thumb.
 */
package com.selnozo.fullmp3;

import android.widget.SeekBar;

final class SeekProgressListener implements SeekBar.OnSeekBarChangeListener
{
    final PlayerActivity activity;

    SeekProgressListener(final PlayerActivity activity)
    {
        this.activity = activity;
    }

    public final void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser)
    {
        // setProgress calls from code, such as the periodic position updates, arrive with fromUser
        // false and are ignored, so they never trigger a seek.
        if (fromUser)
        {
            if (this.activity.audioService != null)
            {
                // The seek applies only when the activity's playlist is the one playing, but the
                // time label follows the thumb either way.
                if (this.activity.isPlayingPlaylist()) 
                {
                    this.activity.audioService.seekTo(progress);
                }
                this.activity.setTimeCurrent(PlayerActivity.formatTime(progress));
            }
        }
    }

    /**
     * Touch start and end need no action, because seeking happens on each progress change.
     */
    public final void onStartTrackingTouch(final SeekBar seekBar) {}

    public final void onStopTrackingTouch(final SeekBar seekBar) {}
}

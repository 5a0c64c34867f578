/*
 * Turns user drags of PlayerActivity2's seek bar into seeks on the audio service, and keeps the
 * current-time text in step with the thumb.
 */
package com.selnozo.fullmp3;

import android.widget.SeekBar;

final class SeekProgressListener2 implements SeekBar.OnSeekBarChangeListener
{
    final PlayerActivity2 activity;

    SeekProgressListener2(final PlayerActivity2 activity)
    {
        this.activity = activity;
    }

    public final void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser)
    {
        // Progress set from code arrives with fromUser false and is ignored, so position updates
        // never feed back into a seek.
        if (fromUser)
        {
            if (this.activity.audioService != null)
            {
                // Seeks only when this activity's playlist is the one playing; the time label is
                // updated regardless.
                if (this.activity.isPlayingPlaylist()) 
                {
                    this.activity.audioService.seekTo(progress);
                }
                this.activity.setTimeCurrent(PlayerActivity2.formatTime(progress));
            }
        }
    }

    /**
     * Nothing happens at touch start or end, because each progress change already seeks.
     */
    public final void onStartTrackingTouch(final SeekBar seekBar) {}

    public final void onStopTrackingTouch(final SeekBar seekBar) {}
}

/*
 * Turns user drags on Audio63255's seek bar into seeks on the audio service and updates the time
 * text. Changes made in code, where fromUser is false, are ignored, so the position updater's
 * setProgress calls never trigger a seek.
 */
package com.selnozo.fullmp3;

import android.widget.SeekBar;

final class SeekBarListener implements SeekBar.OnSeekBarChangeListener
{
    final Audio63255 activity;

    SeekBarListener(Audio63255 a)
    {
        this.activity = a;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        // Nothing happens before the audio service is bound.
        if (fromUser && this.activity.audioService != null)
        {
            // Set the player's position to the new position
            if (this.activity.canSeek())
            {
                // Seeking only when canSeek() allows it. The time text below still follows the
                // thumb either way.
                this.activity.audioService.seekTo(progress);
            }

            // Update the current time display
            this.activity.setCurrentTime(Audio63255.access$3000(progress));
        }
    }

    /**
     * Touch start and stop need no handling, because seeks happen continuously in
     * onProgressChanged.
     */
    @Override
    public final void onStartTrackingTouch(SeekBar seekBar)
    {
        // Not needed
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar)
    {
        // Not needed
    }

}

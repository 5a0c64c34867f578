/*
 * Keeps Audio63250's seek bar and current time text in step with the player position. Each run
 * reads the position once and, while playing, reposts seekUpdater after 1000 ms, so the updates
 * end on their own when playback stops.
 */
package com.selnozo.fullmp3;

final class ProgressUpdateRunnable implements Runnable
{
    final Audio63250 activity;

    ProgressUpdateRunnable(Audio63250 activity)
    {
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        // With no service or no seek bar, nothing is updated and nothing is reposted, which ends
        // the update chain.
        if (this.activity.mAudioService != null)
        {
            // Update the progress bar
            if (this.activity.mSeekBar != null)
            {
                int pos = this.activity.mAudioService.getPosition();

                // A position of -1 is shown as 0:00 instead of being formatted.
                if (pos != -1)
                {
                    this.activity.mSeekBar.setProgress(pos);

                    this.activity.setCurrentTime(TimeFormatter.format(pos));
                }
                else
                {
                    this.activity.mSeekBar.setProgress(pos);
                    this.activity.setCurrentTime("0:00");
                }

                // Re-post the runnable if the player is playing music
                if (this.activity.mAudioService.isPlaying())
                {
                    // The repost goes through the seek bar's handler, so the next run happens on
                    // the UI thread.
                    this.activity.mSeekBar.postDelayed(this.activity.seekUpdater, 1000);
                }
            }
        }
    }

}

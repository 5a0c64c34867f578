/*
 * Keeps Audio64571's seek bar and current time text in step with the player position. Each run
 * reads the position once and, while playing, reposts positionUpdater after 1000 ms, so the
 * updates stop on their own when playback stops.
 */
package com.selnozo.fullmp3;

final class PositionUpdateRunnable implements Runnable
{
    final Audio64571 activity;

    PositionUpdateRunnable(Audio64571 activity)
    {
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        // With no service or no seek bar, nothing is updated and nothing is reposted, which ends
        // the update chain.
        if (this.activity.audioService != null)
        {
            // Update the progress bar
            if (this.activity.seekBar != null)
            {
                int pos = this.activity.audioService.getPosition();

                // getPosition() returning -1 is shown as 0:00 rather than formatted.
                if (pos != -1)
                {
                    this.activity.seekBar.setProgress(pos);

                    this.activity.setTimeCurrent(TimeFormatter.format(pos));
                }
                else
                {
                    this.activity.seekBar.setProgress(pos);
                    this.activity.setTimeCurrent("0:00");
                }

                // Re-post the runnable if the player is playing music
                if (this.activity.audioService.isPlaying())
                {
                    // The repost uses the seek bar's handler, so the next run happens on the UI
                    // thread.
                    this.activity.seekBar.postDelayed(this.activity.positionUpdater, 1000);
                }
            }
        }
    }

}

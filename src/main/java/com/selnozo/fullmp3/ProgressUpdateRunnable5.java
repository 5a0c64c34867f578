/*
 * Updates PlayerActivity's seek bar and current-time text from the audio service's position, and
 * reposts the activity's seekUpdater after one second while the service is playing.
 */
package com.selnozo.fullmp3;

final class ProgressUpdateRunnable5 implements Runnable
{
    final PlayerActivity activity;

    ProgressUpdateRunnable5(final PlayerActivity activity)
    {
        this.activity = activity;
    }

    public final void run()
    {
        if (this.activity.audioService != null)
        {
            if (this.activity.seekBar != null)
            {
                final int p = this.activity.audioService.getPosition();
                // A position of -1 is not formatted; the time text shows 0:00 instead.
                if (p != -1)
                {
                    this.activity.seekBar.setProgress(p);
                    this.activity.setTimeCurrent(PlayerActivity.formatTime(p));
                }
                else
                {
                    this.activity.seekBar.setProgress(p);
                    this.activity.setTimeCurrent("0:00");
                }
                // Reposting only while playing lets the loop end by itself once playback stops.
                // For example, a paused service gets one final update and no further posts.
                if (this.activity.audioService.isPlaying())
                {
                    this.activity.seekBar.postDelayed(this.activity.seekUpdater, 1000L);
                }
            }
            else
            {
                // With no seek bar yet, the player views are refreshed instead and nothing is
                // reposted.
                PlayerActivity.refreshPlayerViews();
            }
        }
    }
}

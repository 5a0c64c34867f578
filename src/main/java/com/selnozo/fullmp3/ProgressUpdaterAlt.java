/*
 * Refreshes Audio63423's seek bar and current-time label from the service's position, then reposts
 * positionUpdater one second later while playback continues.
 */
package com.selnozo.fullmp3;

final class ProgressUpdaterAlt implements Runnable
{
   final Audio63423 audio;
   
   ProgressUpdaterAlt(Audio63423 audio)
   {
      this.audio = audio;
   }
   
   @Override
   public final void run()
   {
      // With no service or no seek bar it does nothing and does not repost, so the cycle stops.
      if (this.audio.audioService != null)
      {
         if (this.audio.seekBar != null)
         {
            int position = this.audio.audioService.getPosition();
            // A position of -1 is still passed to setProgress, but the label shows 0:00 instead of
            // a formatted time.
            if (position != -1)
            {
               this.audio.seekBar.setProgress(position);
               this.audio.setCurrentTime(audio.formatTime(position));
            }
            else
            {
               this.audio.seekBar.setProgress(position);
               this.audio.setCurrentTime("0:00");
            }
            // The one-second refresh continues only while the service is playing.
            if (this.audio.audioService.isPlaying()) this.audio.seekBar.postDelayed(this.audio.positionUpdater, 1000L);
         }
      }
   }
}

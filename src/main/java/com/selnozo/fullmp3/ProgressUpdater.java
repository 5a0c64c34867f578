package com.selnozo.fullmp3;

final class ProgressUpdater implements Runnable
{
   /**
    * Shared with the activity that posts this runnable; every field read here belongs to that
    * activity.
    */
   final Audio63422 audio;
   
   ProgressUpdater(Audio63422 audio)
   {
      this.audio = audio;
   }
   
   @Override
   public final void run()
   {
      // With no bound service there is nothing to show, and the loop stops because nothing is
      // reposted.
      if (this.audio.audioService != null)
      {
         if (this.audio.seekBar != null)
         {
            // A value of -1 means no known position; the bar is set to it and the label reset to
            // 0:00.
            int nPosition = this.audio.audioService.getPosition();
            if (nPosition != -1)
            {
               this.audio.seekBar.setProgress(nPosition);
               this.audio.setTimeCurrent(audio.formatTime(nPosition));
            }
            else
            {
               this.audio.seekBar.setProgress(nPosition);
               this.audio.setTimeCurrent("0:00");
            }
            // Reposting only while isPlaying() is true keeps the one-second refresh running during
            // playback and lets it stop once isPlaying() turns false.
            if (this.audio.audioService.isPlaying())
            {
               this.audio.seekBar.postDelayed(this.audio.positionUpdater, 1000L);
            }
         }
      }
   }
}

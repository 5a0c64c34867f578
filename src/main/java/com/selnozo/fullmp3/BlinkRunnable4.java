package com.selnozo.fullmp3;

/**
 * Each run toggles the time label's visibility once; repeated calls make it blink.
 */
final class BlinkRunnable4 implements Runnable
{
   final Audio63423 audio;
   
   BlinkRunnable4(Audio63423 audio)
   {
      this.audio = audio;
   }
   
   @Override
   public final void run()
   {
      if (this.audio.timeCurrentView != null)
      {
         // Visibility values 0 and 4 are VISIBLE and INVISIBLE, so the layout keeps the label's
         // space.
         if (this.audio.stopping) this.audio.timeCurrentView.setVisibility(0);
         else this.audio.timeCurrentView.setVisibility(4);
         this.audio.stopping = !this.audio.stopping;
      }
   }
}

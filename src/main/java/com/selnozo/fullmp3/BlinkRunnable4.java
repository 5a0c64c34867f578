/*
 * Each run toggles the current-time label of Audio63423 between shown and hidden, with
 * blinkVisible holding the state for the next run.
 */
package com.selnozo.fullmp3;

import android.view.View;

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
         // INVISIBLE (not GONE) keeps the label's space in the layout.
         if (this.audio.blinkVisible) this.audio.timeCurrentView.setVisibility(View.VISIBLE);
         else this.audio.timeCurrentView.setVisibility(View.INVISIBLE);
         // The flag is not flipped when the label is null.
         this.audio.blinkVisible = !this.audio.blinkVisible;
      }
   }
}

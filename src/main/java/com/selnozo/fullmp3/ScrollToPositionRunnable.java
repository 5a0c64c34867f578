/*
 * Scrolls the given ScrollView to the vertical offset saved in Audio63422's trackInfoScrollY, with
 * the horizontal offset at zero.
 */
package com.selnozo.fullmp3;

import android.widget.ScrollView;

final class ScrollToPositionRunnable implements Runnable
{
   final Audio63422 audio;
   final ScrollView scrollView;
   
   ScrollToPositionRunnable(Audio63422 audio, ScrollView scrollView)
   {
      this.audio = audio;
      this.scrollView = scrollView;
   }
   
   @Override
   public final void run()
   {
      scrollView.scrollTo(0, audio.trackInfoScrollY);
   }
}

/*
 * Swaps dialog 3 for dialog 2 for one item: it applies the loaded info, resets the scroll offset
 * and sets showingTrackInfo before showing dialog 2.
 */
package com.selnozo.fullmp3;

final class ShowTrackRunnable2 implements Runnable
{
   final Audio63423 audio;
   final AudioItem item;
   final TrackInfo2 result;
   
   ShowTrackRunnable2(Audio63423 audio, AudioItem item, TrackInfo2 result)
   {
      this.audio = audio;
      this.item = item;
      this.result = result;
   }
   
   @Override
   public final void run()
   {
      audio.removeDialog(3);
      Audio63423.applyTrackInfo(audio, this.item, this.result);
      Audio63423.resetScrollY(audio);
      audio.showingTrackInfo = true;
      audio.showDialog(2);
   }
}

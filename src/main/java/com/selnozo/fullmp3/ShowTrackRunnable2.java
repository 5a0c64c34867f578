package com.selnozo.fullmp3;

/**
 * Shows dialog 2 with the stream details for an item and sets the title from that item.
 */
final class ShowTrackRunnable2 implements Runnable
{
   final Audio63423 audio;
   final AudioItem item;
   final StreamInfo result;
   
   ShowTrackRunnable2(Audio63423 audio, AudioItem item, StreamInfo result)
   {
      this.audio = audio;
      this.item = item;
      this.result = result;
   }
   
   @Override
   public final void run()
   {
      audio.removeDialog(3);
      audio.applyStreamInfo(this.item, this.result);
      audio.refreshTrackInfoView();
      audio.showingTrackInfo = true;
      audio.showDialog(2);
      audio.setTrackTitle(this.item.b());
   }
}

/*
 * Forwards playback events for one AudioItem to Audio63423: loaded track info goes to
 * showTrackInfo with that item, and some error codes store the failing URI.
 */
package com.selnozo.fullmp3;

final class SecondPlayerCallback implements PlaybackListener
{
   final Audio63423 audio;
   final AudioItem item;
   
   SecondPlayerCallback(Audio63423 audio, AudioItem item)
   {
      this.audio = audio;
      this.item = item;
   }
   
   @Override
   public final void onTrackLoaded(TrackInfo2 result)
   {
      // Passes the item fixed at construction, not whatever item is current when the result
      // arrives.
      Audio63423.showTrackInfo(audio, item, result);
   }
   
   @Override
   public final void onError(String uri, int errorCode)
   {
      switch (errorCode)
      {
         // Only codes -3 and -1 keep the URI in lastBadHtml; other codes are ignored.
         case -3:
         case -1:
            
            audio.lastBadHtml = uri;
            break;
         default:
            break;
      }
   }
}

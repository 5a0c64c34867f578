/*
 * Routes playback events for one AudioItem back to Audio63422: loaded track info is handed on
 * together with the item, and some load errors record the failing URI.
 */
package com.selnozo.fullmp3;

final class PlayerCallback implements PlaybackListener
{
   final Audio63422 audio;
   final AudioItem item;
   
   PlayerCallback(Audio63422 audio, AudioItem item)
   {
      this.audio = audio;
      this.item = item;
   }
   
   @Override
   public final void onTrackLoaded(TrackInfo2 result)
   {
      // The item fixed at construction is passed, tying the result to the request that made this
      // callback.
      Audio63422.deliverTrackInfo(audio, item, result);
   }
   
   @Override
   public final void onError(String uri, int errorCode)
   {
      switch (errorCode)
      {
         // Only codes -3 and -1 keep the URI in lastBadHtml; every other code is
         // ignored.
         case -3:
         case -1:
            
            audio.lastBadHtml = uri;
            break;
         default:
            break;
      }
   }
}

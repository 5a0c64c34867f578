/*
 * On cancel of its dialog, clears Audio63422's showingTrackInfo flag, so the track info no longer
 * counts as showing.
 */
package com.selnozo.fullmp3;

import android.content.DialogInterface;

final class ResetLoadingOnCancel implements DialogInterface.OnCancelListener
{
   final Audio63422 audio;
   
   ResetLoadingOnCancel(Audio63422 audio)
   {
      this.audio = audio;
   }
   
   @Override
   public final void onCancel(DialogInterface dialog)
   {
      audio.showingTrackInfo = false;
   }
}

/*
 * Clears Audio63422's showingTrackInfo flag when any button of its dialog is clicked, whatever the
 * button id.
 */
package com.selnozo.fullmp3;

import android.content.DialogInterface;

final class ResetLoadingOnClick implements DialogInterface.OnClickListener
{
   final Audio63422 audio;
   
   ResetLoadingOnClick(Audio63422 audio)
   {
      this.audio = audio;
   }
   
   @Override
   public final void onClick(DialogInterface dialog, int id)
   {
      audio.showingTrackInfo = false;
   }
}

/*
 * When the dialog is cancelled, stops the running metadata task, clears the pending item and task,
 * and removes dialog 3; with no task it does nothing.
 */
package com.selnozo.fullmp3;

import android.content.DialogInterface;

final class CancelTrackInfoOnCancel implements DialogInterface.OnCancelListener
{
   final Audio63422 audio;
   
   CancelTrackInfoOnCancel(Audio63422 audio)
   {
      this.audio = audio;
   }
   
   @Override
   public final void onCancel(DialogInterface dialog)
   {
      if (audio.metadataTask != null)
      {
         audio.metadataTask.cancel(true);
         Audio63422.clearPendingItem(audio);
         Audio63422.clearMetadataTask(audio);
         audio.removeDialog(3);
      }
   }
}

/*
 * Reports a failed track-info lookup with a long toast that uses Audio63422 as its context.
 */
package com.selnozo.fullmp3;

import android.widget.Toast;

final class TrackInfoErrorRunnable2 implements Runnable
{
   final Audio63422 audio;
   
   TrackInfoErrorRunnable2(Audio63422 audio)
   {
      this.audio = audio;
   }
   
   @Override
   public final void run()
   {
      // Closes progress dialog 3 before the toast.
      audio.removeDialog(3);
      Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
   }
}

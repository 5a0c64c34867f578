/*
 * Turns user drags of Audio63423's seek bar into seeks on the audio service and updates of the
 * time label; changes made by code, and touch start and stop, are ignored.
 */
package com.selnozo.fullmp3;

import android.widget.SeekBar;

final class SeekBarListener3 implements SeekBar.OnSeekBarChangeListener
{
   final Audio63423 audio;
   
   SeekBarListener3(Audio63423 audio)
   {
      this.audio = audio;
   }
   
   @Override
   public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
   {
      if ((fromUser) && (this.audio.audioService != null))
      {
         // When the activity's playlist is not the one playing, only the label moves and no seek
         // is sent.
         if (this.audio.isPlayingPlaylist())
         {
            this.audio.audioService.seekTo(progress);
        }
         this.audio.setCurrentTime(audio.formatTime(progress));
      }
   }
   
   @Override
   public final void onStartTrackingTouch(SeekBar seekBar) {}
   
   @Override
   public final void onStopTrackingTouch(SeekBar seekBar) {}
}

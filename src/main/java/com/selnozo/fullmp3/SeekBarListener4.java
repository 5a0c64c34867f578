/*
 * Seeks Audio63888's audio service when the user drags the seek bar. Changes made from code, where
 * fromUser is false, are ignored, and so is any change while no service is set. The touch start
 * and stop callbacks do nothing.
 */
package com.selnozo.fullmp3;

import android.widget.SeekBar;

final class SeekBarListener4
  implements SeekBar.OnSeekBarChangeListener
{
  final Audio63888 activity;

  SeekBarListener4(Audio63888 paramAudio63888)
  {
    this.activity = paramAudio63888;
  }

  @Override
  public final void onProgressChanged(SeekBar paramSeekBar, int paramInt, boolean paramBoolean)
  {
    if ((paramBoolean) && (this.activity.audioService != null))
    {
      // The time text follows the thumb even when canSeek refuses the seek.
      if (this.activity.canSeek())
        this.activity.audioService.seekTo(paramInt);
      this.activity.setTimeText(Audio63888.access$3000(paramInt));
    }
  }

  @Override
  public final void onStartTrackingTouch(SeekBar paramSeekBar)
  {
  }

  @Override
  public final void onStopTrackingTouch(SeekBar paramSeekBar)
  {
  }
}

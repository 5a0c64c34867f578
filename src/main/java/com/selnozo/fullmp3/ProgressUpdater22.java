/*
 * Sets Audio63888's seek bar and time text from the service's playback position. It reposts itself
 * every 1000 ms while the service is playing, so the loop ends once playback stops. With no
 * service it returns at once, and with no seek bar it calls access$4000.
 */
package com.selnozo.fullmp3;

final class ProgressUpdater22
  implements Runnable
{
  final Audio63888 activity;

  ProgressUpdater22(Audio63888 paramAudio63888)
  {
    this.activity = paramAudio63888;
  }

  @Override
  public final void run()
  {
    if (this.activity.audioService == null)
      return;
    if (this.activity.seekBar != null)
    {
      int i = this.activity.audioService.getCurrentPosition();
      // On -1 the seek bar still receives -1, and the text falls back to 0:00.
      if (i != -1)
      {
        this.activity.seekBar.setProgress(i);
        this.activity.setTimeText(Audio63888.access$3000(i));
      }
      else
      {
        this.activity.seekBar.setProgress(i);
        this.activity.setTimeText("0:00");
      }
      // The repost uses activity.progressUpdater, not this object.
      if (this.activity.audioService.isPlaying())
        this.activity.seekBar.postDelayed(this.activity.progressUpdater, 1000L);
      return;
    }
    Audio63888 localAudio63888 = this.activity;
    Audio63888.access$4000();
  }
}

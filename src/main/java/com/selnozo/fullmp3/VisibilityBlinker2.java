/*
 * Toggles Audio63888.blinkView between visible (0) and invisible (4) each time it runs, then
 * inverts blinkState. A false state hides the view and turns true, so the next run shows it again.
 * A null blinkView makes the run do nothing.
 */
package com.selnozo.fullmp3;

final class VisibilityBlinker2
  implements Runnable
{
  final Audio63888 activity;

  VisibilityBlinker2(Audio63888 paramAudio63888)
  {
    this.activity = paramAudio63888;
  }

  @Override
  public final void run()
  {
    boolean bool = false;
    if (this.activity.blinkView != null)
    {
      if (this.activity.blinkState)
        this.activity.blinkView.setVisibility(0);
      else
        this.activity.blinkView.setVisibility(4);
      Audio63888 localAudio63888 = this.activity;
      if (!this.activity.blinkState)
        bool = true;
      localAudio63888.blinkState = bool;
    }
  }
}

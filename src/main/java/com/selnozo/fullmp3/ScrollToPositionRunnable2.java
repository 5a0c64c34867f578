/*
 * Scrolls the given ScrollView to x 0, y Audio63425.infoScrollY. The offset is read when run
 * executes, not when the runnable is built.
 */
package com.selnozo.fullmp3;

import android.widget.ScrollView;

final class ScrollToPositionRunnable2
  implements Runnable
{
  final Audio63425 activity;
  final ScrollView view;

  ScrollToPositionRunnable2(Audio63425 paramAudio63425, ScrollView paramScrollView)
  {
    this.activity = paramAudio63425;
    this.view = paramScrollView;
  }

  @Override
  public final void run()
  {
    this.view.scrollTo(0, this.activity.infoScrollY);
  }
}

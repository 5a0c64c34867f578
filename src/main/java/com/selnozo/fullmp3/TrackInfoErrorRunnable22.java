/*
 * Removes dialog 3 from Audio63888 and shows the unable_to_get_track_info message as a toast; the
 * duration 1 is Toast.LENGTH_LONG.
 */
package com.selnozo.fullmp3;

import android.widget.Toast;

final class TrackInfoErrorRunnable22
  implements Runnable
{
  final Audio63888 activity;

  TrackInfoErrorRunnable22(Audio63888 paramAudio63888)
  {
    this.activity = paramAudio63888;
  }

  @Override
  public final void run()
  {
    this.activity.removeDialog(3);
    Toast.makeText(this.activity, R.string.unable_to_get_track_info, 1).show();
  }
}

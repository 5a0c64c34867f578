/*
 * Removes dialog 3 from Audio63425 and shows the unable_to_get_track_info message as a toast; the
 * duration 1 is Toast.LENGTH_LONG.
 */
package com.selnozo.fullmp3;

import android.widget.Toast;

final class TrackInfoErrorRunnable3
  implements Runnable
{
  final Audio63425 activity;

  TrackInfoErrorRunnable3(Audio63425 paramAudio63425)
  {
    this.activity = paramAudio63425;
  }

  @Override
  public final void run()
  {
    this.activity.removeDialog(3);
    Toast.makeText(this.activity, R.string.unable_to_get_track_info, 1).show();
  }
}

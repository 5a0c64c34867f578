/*
 * Acts only when the dialog it is attached to is cancelled while Audio63425.infoTask is set. It
 * then calls cancel(true) on that task, calls access$5300 and access$5000, and removes dialog 3.
 * With no task set it does nothing.
 */
package com.selnozo.fullmp3;

import android.content.DialogInterface;

final class TrackInfoCancelListener
  implements DialogInterface.OnCancelListener
{
  final Audio63425 activity;

  TrackInfoCancelListener(Audio63425 paramAudio63425)
  {
    this.activity = paramAudio63425;
  }

  @Override
  public final void onCancel(DialogInterface paramDialogInterface)
  {
    if (this.activity.infoTask != null)
    {
      this.activity.infoTask.cancel(true);
      Audio63425.access$5300(this.activity);
      Audio63425.access$5000(this.activity);
      this.activity.removeDialog(3);
    }
  }
}

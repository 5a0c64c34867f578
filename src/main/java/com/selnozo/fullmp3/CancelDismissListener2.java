/*
 * Clears Audio63888.infoDialogShown when the dialog this listener is attached to is cancelled, so
 * the flag no longer reports it open.
 */
package com.selnozo.fullmp3;

import android.content.DialogInterface;

final class CancelDismissListener2
  implements DialogInterface.OnCancelListener
{
  final Audio63888 activity;

  CancelDismissListener2(Audio63888 paramAudio63888)
  {
    this.activity = paramAudio63888;
  }

  @Override
  public final void onCancel(DialogInterface paramDialogInterface)
  {
    this.activity.infoDialogShown = false;
  }
}

/*
 * Clears Audio63425.infoDialogShown when the dialog this listener is attached to is cancelled, so
 * the flag no longer reports it open.
 */
package com.selnozo.fullmp3;

import android.content.DialogInterface;

final class CancelDismissListener
  implements DialogInterface.OnCancelListener
{
  final Audio63425 activity;

  CancelDismissListener(Audio63425 paramAudio63425)
  {
    this.activity = paramAudio63425;
  }

  @Override
  public final void onCancel(DialogInterface paramDialogInterface)
  {
    this.activity.infoDialogShown = false;
  }
}

/*
 * Clears Audio63425.infoDialogShown when a dialog button is clicked. The button index is ignored,
 * so every button has the same effect.
 */
package com.selnozo.fullmp3;

import android.content.DialogInterface;

final class OkDismissListener
  implements DialogInterface.OnClickListener
{
  final Audio63425 activity;

  OkDismissListener(Audio63425 paramAudio63425)
  {
    this.activity = paramAudio63425;
  }

  @Override
  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    this.activity.infoDialogShown = false;
  }
}

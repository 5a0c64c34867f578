/*
 * Cancels the player's running task when a dialog is cancelled, then clears the pending item and
 * task references and removes dialog 3; with no task running, cancelling does nothing.
 */
package com.selnozo.fullmp3;

import android.content.DialogInterface;

final class Audio64572AbortListener implements DialogInterface.OnCancelListener {

    Audio64572AbortListener(Audio64572 player) {
        this.owner = player;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (owner.currentTask != null) {
            owner.currentTask.cancel(true);
            Audio64572.clearPendingItem(owner);
            Audio64572.clearCurrentTask(owner);
            owner.removeDialog(3);
        }
    }

    final Audio64572 owner;
}

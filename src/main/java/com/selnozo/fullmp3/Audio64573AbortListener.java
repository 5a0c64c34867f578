/*
 * When a dialog is cancelled while a task is running, cancels that task, resets the track-info
 * fields and track info, and removes dialog 3; with no task it does nothing.
 */
package com.selnozo.fullmp3;

import android.content.DialogInterface;

final class Audio64573AbortListener implements DialogInterface.OnCancelListener {

    Audio64573AbortListener(Audio64573 player) {
        this.owner = player;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (owner.currentTask != null) {
            owner.currentTask.cancel(true);
            Audio64573.resetTrackInfoFields(owner);
            Audio64573.clearTrackInfo(owner);
            owner.removeDialog(3);
        }
    }

    final Audio64573 owner;
}

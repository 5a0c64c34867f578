/*
 * Cancelling the dialog stops the activity's metadata lookup task with cancel(true), clears its
 * track-info and probe state, and removes dialog 3; with no task set, the cancel has no effect.
 */
package com.selnozo.fullmp3;

import android.content.DialogInterface;

final class CancelTaskOnCancelHandler implements DialogInterface.OnCancelListener {
    private final Audio63424 audio;

    CancelTaskOnCancelHandler(Audio63424 audio) {
        this.audio = audio;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (audio.metadataLookupTask != null) {
            audio.metadataLookupTask.cancel(true);
            Audio63424.clearTrackInfoState(audio);
            Audio63424.clearProbeTask(audio);
            audio.removeDialog(3);
        }
    }
}

/*
 * On dialog cancel, if a probe task exists it is cancelled with cancel(true), the pending item and
 * probe task are cleared, and dialog 3 is removed; otherwise nothing happens.
 */
package com.selnozo.fullmp3;

import android.content.DialogInterface;

final class CancelTaskOnCancelListener implements DialogInterface.OnCancelListener {
    private final Audio63423 audio;

    CancelTaskOnCancelListener(Audio63423 audio) {
        this.audio = audio;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (audio.probeTask != null) {
            audio.probeTask.cancel(true);
            Audio63423.clearPendingItem(audio);
            Audio63423.clearProbeTask(audio);
            audio.removeDialog(3);
        }
    }
}

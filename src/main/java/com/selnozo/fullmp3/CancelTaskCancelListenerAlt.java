/*
 * On cancel of the dialog, if a refresh task exists it is cancelled with interruption allowed.
 * Audio63892.access$5300 and access$5000 then run in that order, and dialog 3 is removed. With no
 * task this listener does nothing.
 */
package com.selnozo.fullmp3;

import android.content.DialogInterface;

/**
 * OnCancelListener for track info progress dialog that cancels the async task.
 */
final class CancelTaskCancelListenerAlt implements DialogInterface.OnCancelListener {
    final Audio63892 audio;

    CancelTaskCancelListenerAlt(Audio63892 audio) {
        this.audio = audio;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (audio.refreshTask != null) {
            audio.refreshTask.cancel(true);
            Audio63892.access$5300(audio);
            Audio63892.access$5000(audio);
            audio.removeDialog(3);
        }
    }
}

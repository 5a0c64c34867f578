/*
 * When its dialog is cancelled, stops Audio63274's track-info task with interruption, resets and
 * cancels the load state, and discards dialog 3; with no task it does nothing.
 */
package com.selnozo.fullmp3;

import android.content.DialogInterface;

final class MainPlayerCancelLoadListener implements DialogInterface.OnCancelListener {
    final Audio63274 audio;

    MainPlayerCancelLoadListener(Audio63274 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (audio.trackInfoTask != null) {
            audio.trackInfoTask.cancel(true);
            Audio63274.resetTrackInfoFields(audio);
            Audio63274.cancelTrackInfoLoad(audio);
            audio.removeDialog(3);
        }
    }
}

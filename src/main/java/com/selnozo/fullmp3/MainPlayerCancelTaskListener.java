/*
 * When its dialog is cancelled, stops Audio63273's track-info task with interruption, resets and
 * cancels the load state, and discards dialog 3; with no task it does nothing.
 */
package com.selnozo.fullmp3;

import android.content.DialogInterface;

final class MainPlayerCancelTaskListener implements DialogInterface.OnCancelListener {
    final Audio63273 audio;

    MainPlayerCancelTaskListener(Audio63273 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (audio.trackInfoTask != null) {
            audio.trackInfoTask.cancel(true);
            Audio63273.resetTrackInfoFields(audio);
            Audio63273.cancelTrackInfoLoad(audio);
            audio.removeDialog(3);
        }
    }
}

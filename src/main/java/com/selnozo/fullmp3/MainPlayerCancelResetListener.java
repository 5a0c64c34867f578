/*
 * Clears Audio63273's showingTrackInfo when the dialog it is attached to is cancelled, for example
 * by the back key.
 */
package com.selnozo.fullmp3;

import android.content.DialogInterface;

final class MainPlayerCancelResetListener implements DialogInterface.OnCancelListener {
    final Audio63273 audio;

    MainPlayerCancelResetListener(Audio63273 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        audio.showingTrackInfo = false;
    }
}

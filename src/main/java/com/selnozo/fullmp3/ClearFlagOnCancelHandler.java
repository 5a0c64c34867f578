/*
 * Resets the activity's showingTrackInfo flag when its dialog is cancelled, as by the back key or
 * a touch outside.
 */
package com.selnozo.fullmp3;

import android.content.DialogInterface;

final class ClearFlagOnCancelHandler implements DialogInterface.OnCancelListener {
    private final Audio63424 audio;

    ClearFlagOnCancelHandler(Audio63424 audio) {
        this.audio = audio;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        audio.showingTrackInfo = false;
    }
}

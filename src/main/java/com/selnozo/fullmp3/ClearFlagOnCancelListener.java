/*
 * Sets showingTrackInfo to false on the activity whenever the dialog it is attached to gets
 * cancelled.
 */
package com.selnozo.fullmp3;

import android.content.DialogInterface;

final class ClearFlagOnCancelListener implements DialogInterface.OnCancelListener {
    private final Audio63423 audio;

    ClearFlagOnCancelListener(Audio63423 audio) {
        this.audio = audio;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        audio.showingTrackInfo = false;
    }
}

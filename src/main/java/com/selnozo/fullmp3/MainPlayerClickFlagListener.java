/*
 * Clears Audio63274's showingTrackInfo when any button of its dialog is clicked; the which
 * argument is not consulted.
 */
package com.selnozo.fullmp3;

import android.content.DialogInterface;

final class MainPlayerClickFlagListener implements DialogInterface.OnClickListener {
    final Audio63274 audio;

    MainPlayerClickFlagListener(Audio63274 audio) {
        this.audio = audio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        audio.showingTrackInfo = false;
    }
}

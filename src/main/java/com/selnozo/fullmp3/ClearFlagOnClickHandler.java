/*
 * Clears the activity's showingTrackInfo flag on a click of any dialog button, since which is not
 * checked.
 */
package com.selnozo.fullmp3;

import android.content.DialogInterface;

final class ClearFlagOnClickHandler implements DialogInterface.OnClickListener {
    private final Audio63424 audio;

    ClearFlagOnClickHandler(Audio63424 audio) {
        this.audio = audio;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        audio.showingTrackInfo = false;
    }
}

/*
 * A dialog click of any kind sets the activity's showingTrackInfo to false; the which argument
 * plays no part.
 */
package com.selnozo.fullmp3;

import android.content.DialogInterface;

final class ClearFlagOnClickListener implements DialogInterface.OnClickListener {
    private final Audio63423 audio;

    ClearFlagOnClickListener(Audio63423 audio) {
        this.audio = audio;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        audio.showingTrackInfo = false;
    }
}

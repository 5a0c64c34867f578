package com.selnozo.fullmp3;

import android.content.DialogInterface;

/**
 * OnClickListener that clears the showingTrackInfo flag when dialog is dismissed.
 */
final class ClearFlagClickListener implements DialogInterface.OnClickListener {
    final Audio63888 audio;

    ClearFlagClickListener(Audio63888 audio) {
        this.audio = audio;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        audio.showingTrackInfo = false;
    }
}

package com.selnozo.fullmp3;

import android.content.DialogInterface;

/**
 * OnClickListener that clears the showingTrackInfo flag when dialog is dismissed.
 */
final class ClearFlagClickListenerAlt implements DialogInterface.OnClickListener {
    final Audio63892 audio;

    ClearFlagClickListenerAlt(Audio63892 audio) {
        this.audio = audio;
    }

    /**
     * Clears the flag on a button press so the track info dialog can be shown again later.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        audio.showingTrackInfo = false;
    }
}

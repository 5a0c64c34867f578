package com.selnozo.fullmp3;

import android.content.DialogInterface;

/**
 * OnCancelListener that clears the showingTrackInfo flag when dialog is cancelled.
 */
final class ClearFlagCancelListener implements DialogInterface.OnCancelListener {
    final Audio63892 audio;

    ClearFlagCancelListener(Audio63892 audio) {
        this.audio = audio;
    }

    /**
     * Cancelling the dialog clears the flag just as a button press does.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        audio.showingTrackInfo = false;
    }
}

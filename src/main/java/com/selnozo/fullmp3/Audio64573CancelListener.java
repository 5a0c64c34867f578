/*
 * Clears the owner's showingTrackInfo flag when a dialog is cancelled, so the track info no longer
 * counts as shown.
 */
package com.selnozo.fullmp3;

import android.content.DialogInterface;

final class Audio64573CancelListener implements DialogInterface.OnCancelListener {

    Audio64573CancelListener(Audio64573 player) {

        this.owner = player;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {

        owner.showingTrackInfo = false;
    }

    final Audio64573 owner;
}

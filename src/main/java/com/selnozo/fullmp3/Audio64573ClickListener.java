/*
 * Clears the owner's showingTrackInfo flag on any dialog button click, whichever button was
 * pressed.
 */
package com.selnozo.fullmp3;

import android.content.DialogInterface;

final class Audio64573ClickListener implements DialogInterface.OnClickListener {

    Audio64573ClickListener(Audio64573 player) {

        this.owner = player;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {

        owner.showingTrackInfo = false;
    }

    final Audio64573 owner;
}

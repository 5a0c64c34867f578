/*
 * Removes dialog 3 and shows a long toast saying the track info could not be fetched.
 */
package com.selnozo.fullmp3;

import android.widget.Toast;

final class Audio64573ToastTask implements Runnable {

    Audio64573ToastTask(Audio64573 player) {
        this.owner = player;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        Toast.makeText(owner, R.string.unable_to_get_track_info, 
            Toast.LENGTH_LONG).show();
    }

    final Audio64573 owner;
}

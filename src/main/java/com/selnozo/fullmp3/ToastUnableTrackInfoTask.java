/*
 * Removes dialog 3, then tells the user with a long toast that the track info could not be
 * fetched.
 */
package com.selnozo.fullmp3;

import android.widget.Toast;

final class ToastUnableTrackInfoTask implements Runnable {
    private final Audio63424 audio;

    ToastUnableTrackInfoTask(Audio63424 audio) {
        this.audio = audio;
    }

    @Override
    public void run() {
        audio.removeDialog(3);
        Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}

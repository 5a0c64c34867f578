/*
 * Closes dialog 3 and shows a long toast with the unable_to_get_track_info string, using the
 * activity as context.
 */
package com.selnozo.fullmp3;

import android.widget.Toast;

final class ToastUnableTrackInfoRunnable implements Runnable {
    private final Audio63423 audio;

    ToastUnableTrackInfoRunnable(Audio63423 audio) {
        this.audio = audio;
    }

    @Override
    public void run() {
        audio.removeDialog(3);
        Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}

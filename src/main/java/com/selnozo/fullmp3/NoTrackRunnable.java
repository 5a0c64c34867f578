package com.selnozo.fullmp3;

import android.widget.Toast;

/**
 * Runnable that shows error toast when track info cannot be loaded.
 */
final class NoTrackRunnable implements Runnable {
    final Audio64571 audio;

    /**
     * The activity is held by reference, so a posted but not yet run instance keeps it alive.
     */
    NoTrackRunnable(Audio64571 audio) {
        this.audio = audio;
    }

    /**
     * Removes progress dialog 3 before the toast, so the spinner does not stay on screen.
     */
    @Override
    public void run() {
        audio.removeDialog(3);
        Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}

/*
 * Discards dialog 3 and shows a long toast (duration 1 is Toast.LENGTH_LONG) saying that track
 * info could not be fetched.
 */
package com.selnozo.fullmp3;

import android.widget.Toast;

final class QueuePlayerTrackInfoErrorRunnable implements Runnable {
    final Audio63274 audio;

    QueuePlayerTrackInfoErrorRunnable(Audio63274 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        Toast.makeText(audio, R.string.unable_to_get_track_info, 1).show();
    }
}

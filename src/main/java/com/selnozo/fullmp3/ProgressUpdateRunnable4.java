/*
 * Copies the service's playback position into the seek bar and position text. While the service is
 * playing, it posts audio.progressUpdater again after 1000 ms. Without a service it returns at
 * once; without a seek bar it calls Audio63892.access$4000() instead.
 */
package com.selnozo.fullmp3;

/**
 * Runnable that updates player progress UI periodically.
 */
final class ProgressUpdateRunnable4 implements Runnable {
    final Audio63892 audio;

    ProgressUpdateRunnable4(Audio63892 audio) {
        this.audio = audio;
    }

    @Override
    public void run() {
        if (audio.audioService == null) return;

        if (audio.seekBar != null) {
            int last = audio.audioService.getPosition();
            // A position of -1 shows "0:00" rather than being passed to access$3000.
            if (last != -1) {
                audio.seekBar.setProgress(last);
                audio.setPositionText(Audio63892.access$3000(last));
            } else {
                audio.seekBar.setProgress(last);
                audio.setPositionText("0:00");
            }
            // Keep refreshing once a second while playing
            if (audio.audioService.isPlaying()) {
                // Nothing is posted when the service is not playing, so no further update is
                // scheduled from here.
                audio.seekBar.postDelayed(audio.progressUpdater, 1000);
            }
        } else {
            Audio63892.access$4000();
        }
    }
}

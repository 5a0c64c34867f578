/*
 * Copies the audio service's position into Audio63274's seek bar and time label, reposting
 * progressUpdater every 1000 ms while playing; once playback stops, polling ends until something
 * posts it again.
 */
package com.selnozo.fullmp3;

final class QueuePlayerProgressRunnable implements Runnable {
    final Audio63274 audio;

    QueuePlayerProgressRunnable(Audio63274 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        if (audio.audioService != null) {
            if (audio.seekBar != null) {
                int position = audio.audioService.getPosition();
                if (position != -1) {
                    audio.seekBar.setProgress(position);
                    audio.setCurrentTimeText(Audio63274.formatTime(position));
                } else {
                    // A position of -1 is still passed to the seek bar, and the label shows 0:00
                    // instead of a formatted time.
                    audio.seekBar.setProgress(position);
                    audio.setCurrentTimeText("0:00");
                }
                if (audio.audioService.isPlaying()) {
                    audio.seekBar.postDelayed(audio.progressUpdater, 1000L);
                }
            } else {
                Audio63274.resetProgressDisplay();
            }
        }
    }
}

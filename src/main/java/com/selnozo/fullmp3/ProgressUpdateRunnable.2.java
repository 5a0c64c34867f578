/*
 * Copies the player position into the seek bar and time label, showing -1 as 0:00, then reposts
 * progressUpdater after 1000 ms while playing, so updates stop with playback. With no seek bar it
 * only logs the player state; with no service, it does nothing.
 */
package com.selnozo.fullmp3;

final class ProgressUpdateRunnable implements Runnable {
    private final Audio63424 audio;

    ProgressUpdateRunnable(Audio63424 audio) {
        this.audio = audio;
    }

    @Override
    public void run() {
        if (audio.audioService != null) {
            if (audio.seekBar != null) {
                int position = audio.audioService.getPosition();
                if (position != -1) {
                    audio.seekBar.setProgress(position);
                    audio.setTimeCurrent(Audio63424.formatTime(position));
                } else {
                    audio.seekBar.setProgress(position);
                    audio.setTimeCurrent("0:00");
                }
                if (audio.audioService.isPlaying()) {
                    audio.seekBar.postDelayed(audio.progressUpdater, 1000);
                    return;
                }
                return;
            }
            Audio63424.logPlayerState();
        }
    }
}

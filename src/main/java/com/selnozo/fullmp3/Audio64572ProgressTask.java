/*
 * Moves the seek bar and time label to the audio service's position. While playback continues it
 * reposts the owner's position updater after one second, so the updates stop once playing ends.
 */
package com.selnozo.fullmp3;

final class Audio64572ProgressTask implements Runnable {

    Audio64572ProgressTask(Audio64572 player) {
        this.owner = player;
    }

    @Override
    public final void run() {
        if (owner.audioService != null) {
            if (owner.seekBar != null) {
                int pos = owner.audioService.getPosition();
                // A position of -1 still goes to the seek bar, but the label shows 0:00 instead of
                // a formatted time.
                if (pos != -1) {
                    owner.seekBar.setProgress(pos);
                    owner.setCurrentTime(Audio64572.formatTime(pos));
                }
                else {
                    owner.seekBar.setProgress(pos);
                    owner.setCurrentTime("0:00");
                }

                if (owner.audioService.isPlaying())
                    owner.seekBar.postDelayed(owner.positionUpdater, 1000L);
            }
        }
    }

    final Audio64572 owner;
}

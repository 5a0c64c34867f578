/*
 * Moves the seek bar and time label to the audio service's position and reposts the owner's
 * updater after one second while playing. When there is no seek bar it calls refreshPlaybackState
 * instead.
 */
package com.selnozo.fullmp3;

final class Audio64573ProgressTask implements Runnable {

    Audio64573ProgressTask(Audio64573 player) {
        this.owner = player;
    }

    @Override
    public final void run() {
        if (owner.audioService != null) {
            if (owner.seekBar != null) {
                int pos = owner.audioService.getPosition();
                // A position of -1 still goes to the seek bar, but the label shows 0:00.
                if (pos != -1) {
                    owner.seekBar.setProgress(pos);
                    owner.setCurrentTime(Audio64573.formatTime(pos));
                }
                else {
                    owner.seekBar.setProgress(pos);
                    owner.setCurrentTime("0:00");
                }

                if (owner.audioService.isPlaying())
                    owner.seekBar.postDelayed(owner.positionUpdater, 1000L);
            }
            else Audio64573.refreshPlaybackState();
        }
    }

    final Audio64573 owner;
}

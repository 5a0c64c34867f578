/*
 * Shows or hides Audio63274's current-time view according to blinkVisible (0 and 4 are
 * View.VISIBLE and View.INVISIBLE), then flips the flag so successive posts make it blink.
 */
package com.selnozo.fullmp3;

final class QueuePlayerBlinkRunnable implements Runnable {
    final Audio63274 audio;

    QueuePlayerBlinkRunnable(Audio63274 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        boolean flag = false;
        if (audio.currentTimeView != null) {
            if (audio.blinkVisible) {
                audio.currentTimeView.setVisibility(0);
            } else {
                audio.currentTimeView.setVisibility(4);
            }
            audio.blinkVisible = !audio.blinkVisible ? true : flag;
        }
    }
}

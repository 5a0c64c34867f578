/*
 * Each run shows audio.blinkView when audio.blinkOn is true and hides it otherwise, then inverts
 * the flag, so successive runs from true go visible, invisible, visible. With no blinkView nothing
 * changes.
 */
package com.selnozo.fullmp3;

import android.view.View;

/**
 * Runnable that toggles status indicator visibility.
 */
final class BlinkRunnableAlt implements Runnable {
    final Audio63896 audio;

    BlinkRunnableAlt(Audio63896 audio) {
        this.audio = audio;
    }

    @Override
    public void run() {
        if (audio.blinkView != null) {
            if (audio.blinkOn) {
                audio.blinkView.setVisibility(View.VISIBLE);
            } else {
                audio.blinkView.setVisibility(View.INVISIBLE);
            }
            audio.blinkOn = !audio.blinkOn;
        }
    }
}

/*
 * Shows or hides Audio63422's current-time view according to blinkVisible, then flips the flag, so
 * successive runs make it blink. It never reposts itself, and a null view leaves the flag
 * unchanged.
 */
package com.selnozo.fullmp3;

import android.view.View;

final class AlbumPlayerBlinkRunnable implements Runnable {
    final Audio63422 audio;

    AlbumPlayerBlinkRunnable(Audio63422 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        boolean flag = false;
        if (audio.timeCurrentView != null) {
            if (audio.blinkVisible) {
                audio.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                audio.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            audio.blinkVisible = !audio.blinkVisible ? true : flag;
        }
    }
}

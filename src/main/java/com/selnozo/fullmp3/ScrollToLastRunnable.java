/*
 * Scrolls the given ScrollView to x 0, y audio.scrollY. The offset is read when run executes, not
 * when the runnable is built.
 */
package com.selnozo.fullmp3;

import android.widget.ScrollView;

/**
 * Runnable that restores scroll position.
 */
final class ScrollToLastRunnable implements Runnable {
    final Audio63888 audio;
    final ScrollView scrollView;

    ScrollToLastRunnable(Audio63888 audio, ScrollView scrollView) {
        this.audio = audio;
        this.scrollView = scrollView;
    }

    @Override
    public void run() {
        scrollView.scrollTo(0, audio.scrollY);
    }
}

/*
 * Scrolls the given view vertically to the activity's scrollY, read when the runnable runs rather
 * than when it is built; x stays 0.
 */
package com.selnozo.fullmp3;

import android.widget.ScrollView;

final class ScrollToBottomRunnable implements Runnable {
    private final Audio63423 audio;
    private final ScrollView scrollView;

    ScrollToBottomRunnable(Audio63423 audio, ScrollView scrollView) {
        this.audio = audio;
        this.scrollView = scrollView;
    }

    @Override
    public void run() {
        scrollView.scrollTo(0, audio.scrollY);
    }
}

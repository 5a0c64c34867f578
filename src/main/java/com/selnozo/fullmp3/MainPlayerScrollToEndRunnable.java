/*
 * Scrolls the given ScrollView to x 0 and Audio63273's trackInfoScrollY, read when the runnable
 * runs rather than when it was built.
 */
package com.selnozo.fullmp3;

import android.widget.ScrollView;

final class MainPlayerScrollToEndRunnable implements Runnable {
    final Audio63273 audio;
    final ScrollView scrollView;

    MainPlayerScrollToEndRunnable(Audio63273 audio, ScrollView scrollView) {
        this.audio = audio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, audio.trackInfoScrollY);
    }
}

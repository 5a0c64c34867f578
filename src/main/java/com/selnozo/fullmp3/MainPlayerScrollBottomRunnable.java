/*
 * Scrolls the given ScrollView to x 0 and Audio63274's trackInfoScrollY, read when the runnable
 * runs rather than when it was built.
 */
package com.selnozo.fullmp3;

import android.widget.ScrollView;

final class MainPlayerScrollBottomRunnable implements Runnable {
    final Audio63274 audio;
    final ScrollView scrollView;

    MainPlayerScrollBottomRunnable(Audio63274 audio, ScrollView scrollView) {
        this.audio = audio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, audio.trackInfoScrollY);
    }
}

/*
 * Moves the scroll view to x 0 and the activity's trackInfoScrollY, taking that offset at run
 * time, not at construction.
 */
package com.selnozo.fullmp3;

import android.widget.ScrollView;

final class ScrollToBottomTask implements Runnable {
    private final Audio63424 audio;
    private final ScrollView scrollView;

    ScrollToBottomTask(Audio63424 audio, ScrollView scrollView) {
        this.audio = audio;
        this.scrollView = scrollView;
    }

    @Override
    public void run() {
        scrollView.scrollTo(0, audio.trackInfoScrollY);
    }
}

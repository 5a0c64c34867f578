/*
 * Toggles the current-time view between visible and invisible on each run, using fetchingInfo as
 * the blink phase before flipping it; nothing happens while the view is null.
 */
package com.selnozo.fullmp3;

final class BlinkRunnable implements Runnable {
    private final Audio63424 audio;

    BlinkRunnable(Audio63424 audio) {
        this.audio = audio;
    }

    @Override
    public void run() {
        boolean z = false;
        if (audio.timeCurrentView != null) {
            if (audio.fetchingInfo) {
                audio.timeCurrentView.setVisibility(0);
            } else {
                audio.timeCurrentView.setVisibility(4);
            }
            Audio63424 audio63424 = audio;
            if (!audio.fetchingInfo) {
                z = true;
            }
            audio63424.fetchingInfo = z;
        }
    }
}

/*
 * Switches the current-time view between visible and invisible on each run; 0 and 4 are
 * View.VISIBLE and View.INVISIBLE.
 */
package com.selnozo.fullmp3;

final class Audio64573BlinkTask implements Runnable {

    Audio64573BlinkTask(Audio64573 player) {
        this.owner = player;
    }

    @Override
    public final void run() {

        if (owner.currentTimeView != null) {
            if (owner.blinkVisible)
                owner.currentTimeView.setVisibility(0);
            else
                owner.currentTimeView.setVisibility(4);

            // Skipped while the view is null, so the flag keeps its state.
            owner.blinkVisible = !owner.blinkVisible;
        }
    }

    final Audio64573 owner;
}

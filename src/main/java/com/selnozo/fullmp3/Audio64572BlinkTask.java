/*
 * Switches the current-time view between visible and invisible on each run, so posting it
 * repeatedly makes the label blink; it does nothing while the view is null.
 */
package com.selnozo.fullmp3;

import android.view.View;

final class Audio64572BlinkTask implements Runnable {

    Audio64572BlinkTask(Audio64572 player) {
        this.owner = player;
    }

    @Override
    public final void run() {

        if (owner.currentTimeView != null) {
            if (owner.blinkVisible)
                owner.currentTimeView.setVisibility(View.VISIBLE);
            else
                owner.currentTimeView.setVisibility(View.INVISIBLE);

            // The flag is flipped after the update, so the next run shows the opposite state.
            owner.blinkVisible = !owner.blinkVisible;
        }
    }

    final Audio64572 owner;
}

package com.selnozo.fullmp3;

/**
 * Each run flips the time view between visible and invisible, so repeated posting makes it blink.
 */
final class Audio64572BlinkTask implements Runnable {

    Audio64572BlinkTask(Audio64572 player) {
        this.owner = player;
    }

    @Override
    public final void run() {

        if (owner.currentTimeView != null) {
            // 0 is View.VISIBLE and 4 is View.INVISIBLE.
            if (owner.unusedFlag)
                owner.currentTimeView.setVisibility(0);
            else
                owner.currentTimeView.setVisibility(4);

            owner.unusedFlag = !owner.unusedFlag;
        }
    }

    final Audio64572 owner;
}

/*
 * Scrolls the given ScrollView to the owner's saved track-info vertical offset, with the
 * horizontal offset fixed at zero.
 */
package com.selnozo.fullmp3;

import android.widget.ScrollView;

final class Audio64572ScrollTask implements Runnable {

    Audio64572ScrollTask(Audio64572 player, ScrollView view) {
        this.owner = player;
        this.view = view;
    }

    @Override
    public final void run() {

        view.scrollTo(0, owner.trackInfoScrollY);
    }

    final Audio64572 owner;
    final ScrollView view;
}

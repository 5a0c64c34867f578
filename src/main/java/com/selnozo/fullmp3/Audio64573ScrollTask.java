/*
 * Scrolls the given ScrollView to the owner's saved track-info vertical offset, with the
 * horizontal offset fixed at zero.
 */
package com.selnozo.fullmp3;

import android.widget.ScrollView;

final class Audio64573ScrollTask implements Runnable {

    Audio64573ScrollTask(Audio64573 player, ScrollView view) {
        this.owner = player;
        this.view = view;
    }

    @Override
    public final void run() {

        view.scrollTo(0, owner.trackInfoScrollY);
    }

    final Audio64573 owner;
    final ScrollView view;
}

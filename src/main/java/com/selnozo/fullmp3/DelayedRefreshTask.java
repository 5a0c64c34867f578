package com.selnozo.fullmp3;

/**
 * Expands the playlist before refreshing, so the refreshed view includes the expanded entries.
 */
final class DelayedRefreshTask implements Runnable {

    DelayedRefreshTask(ReadHistoryTask holder) {
        this.holder = holder;
    }

    @Override
    public final void run() {
        holder.owner.expandPlaylist();
        holder.owner.refreshView();
    }

    final ReadHistoryTask holder;
}

package com.selnozo.fullmp3;

/**
 * Trims the history just read from the file before ranking the activities by it again, on the
 * model's handler thread, so the observers see the merged history.
 */
final class DelayedRefreshTask implements Runnable {

    DelayedRefreshTask(ReadHistoryTask holder) {
        this.holder = holder;
    }

    @Override
    public final void run() {
        synchronized (holder.owner.activityLock) {
            holder.owner.trimHistory();
            holder.owner.sortActivities();
        }
    }

    final ReadHistoryTask holder;
}

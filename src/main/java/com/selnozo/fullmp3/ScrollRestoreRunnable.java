/*
 * Scrolls the view to the activity's trackInfoScrollY with x fixed at 0; the offset is read when
 * run, not when built.
 */
package com.selnozo.fullmp3;

import android.widget.ScrollView;

final class ScrollRestoreRunnable implements Runnable {

	ScrollRestoreRunnable(Audio63255 audio63255, ScrollView scrollview) {
		activity = audio63255;
		scrollView = scrollview;
	}

	@Override
	public final void run() {
		scrollView.scrollTo(0, activity.trackInfoScrollY);
	}

	final Audio63255 activity;
	final ScrollView scrollView;
}

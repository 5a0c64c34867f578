/*
 * Scrolls the view to the activity's trackInfoScrollY with x fixed at 0; the offset is read when
 * run, not when built.
 */
package com.selnozo.fullmp3;

import android.widget.ScrollView;

final class ScrollRestoreRunnableAlt implements Runnable {

	ScrollRestoreRunnableAlt(Audio63262 audio63262, ScrollView scrollview) {
		activity = audio63262;
		scrollView = scrollview;
	}

	@Override
	public final void run() {
		scrollView.scrollTo(0, activity.trackInfoScrollY);
	}

	final Audio63262 activity;
	final ScrollView scrollView;
}

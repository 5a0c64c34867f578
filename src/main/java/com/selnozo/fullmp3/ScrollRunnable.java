/*
 * Scrolls the given view to x 0 and the trackInfoScrollY offset that Audio64571 holds when the
 * runnable runs, not when it was built.
 */
package com.selnozo.fullmp3;

import android.widget.ScrollView;

final class ScrollRunnable implements Runnable {
	final ScrollView scrollView;
	final Audio64571 audio;

	ScrollRunnable(Audio64571 audio, ScrollView scrollView) {
		this.audio = audio;
		this.scrollView = scrollView;
	}

	public final void run() {
		this.scrollView.scrollTo(0, this.audio.trackInfoScrollY);
	}
}

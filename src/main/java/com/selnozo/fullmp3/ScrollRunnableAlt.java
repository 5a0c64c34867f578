/*
 * Scrolls the given view to x 0 and the trackInfoScrollY offset that Audio63899 holds when the
 * runnable runs, not when it was built.
 */
package com.selnozo.fullmp3;

import android.widget.ScrollView;

final class ScrollRunnableAlt implements Runnable {
	final ScrollView scrollView;
	final Audio63899 audio;

	ScrollRunnableAlt(Audio63899 audio, ScrollView scrollView) {
		this.audio = audio;
		this.scrollView = scrollView;
	}

	public final void run() {
		this.scrollView.scrollTo(0, this.audio.trackInfoScrollY);
	}
}

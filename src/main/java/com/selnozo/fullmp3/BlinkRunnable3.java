package com.selnozo.fullmp3;

import android.view.View;

/**
 * Each run toggles the time label between VISIBLE (0) and INVISIBLE (4) to make it blink.
 */
final class BlinkRunnable3 implements Runnable {

	BlinkRunnable3(Audio63262 audio63262) {
		activity = audio63262;
	}

	@Override
	public final void run() {
		if (activity.currentTimeView != null) {
			if (activity.playbackStarted)
				activity.currentTimeView.setVisibility(View.VISIBLE);
			else
				activity.currentTimeView.setVisibility(View.INVISIBLE);
			// The flag is flipped on every run, so the next call sets the opposite visibility.
			activity.playbackStarted = !activity.playbackStarted;
		}
	}

	final Audio63262 activity;
}

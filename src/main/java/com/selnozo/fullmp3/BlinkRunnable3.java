package com.selnozo.fullmp3;

import android.view.View;

/**
 * Each run toggles the time label between VISIBLE and INVISIBLE to make it blink.
 */
final class BlinkRunnable3 implements Runnable {

	BlinkRunnable3(Audio63262 audio63262) {
		activity = audio63262;
	}

	@Override
	public final void run() {
		if (activity.currentTimeView != null) {
			if (activity.blinkVisible)
				activity.currentTimeView.setVisibility(View.VISIBLE);
			else
				activity.currentTimeView.setVisibility(View.INVISIBLE);
			// The flag is flipped on every run, so the next call sets the opposite visibility.
			activity.blinkVisible = !activity.blinkVisible;
		}
	}

	final Audio63262 activity;
}

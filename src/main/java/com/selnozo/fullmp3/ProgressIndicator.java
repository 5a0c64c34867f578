package com.selnozo.fullmp3;

import android.os.Handler;

/** Blinks the current time while playback is paused: runs the toggle it is given twice a second. */
final class ProgressIndicator implements Runnable {

	/**
	 * Handler() binds to the looper of the constructing thread, so the indicator must be created
	 * on a thread that has one.
	 */
	private final Handler handler = new Handler();
	private final Runnable toggle;
	private boolean blinking;

	ProgressIndicator(Runnable toggle) {
		this.toggle = toggle;
	}

	void startBlinking() {
		// The guard keeps a second start from posting another chain, which would make the time
		// blink twice as fast.
		if (!blinking) {
			blinking = true;
			handler.postDelayed(this, 500);
		}
	}

	/** The caller makes the time visible again. */
	void stopBlinking() {
		blinking = false;
		handler.removeCallbacks(this);
	}

	@Override
	public void run() {
		// Covers a run already dequeued when stopBlinking removed the pending ones.
		if (blinking) {
			toggle.run();
			handler.postDelayed(this, 500);
		}
	}
}

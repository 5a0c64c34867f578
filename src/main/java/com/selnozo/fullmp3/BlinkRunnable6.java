/*
 * Each run shows or hides the current-time view according to blinkVisible and then flips that
 * flag, so posting it repeatedly makes the label blink; it never reposts itself.
 */
package com.selnozo.fullmp3;

import android.view.View;

final class BlinkRunnable6 implements Runnable {
	final Audio63899 audio;

	BlinkRunnable6(Audio63899 audio) {
		this.audio = audio;
	}

	public final void run() {
		if (this.audio.timeCurrentView != null) {
			if (this.audio.blinkVisible) {
				this.audio.timeCurrentView.setVisibility(View.VISIBLE);
			} else {
				this.audio.timeCurrentView.setVisibility(View.INVISIBLE);
			}
			this.audio.blinkVisible = !this.audio.blinkVisible;
		}
	}
}

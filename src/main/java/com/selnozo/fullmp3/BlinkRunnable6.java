package com.selnozo.fullmp3;

import android.view.View;

/**
 * Each run toggles blinkView between visible and invisible; repeated posting produces the blink.
 */
final class BlinkRunnable6 implements Runnable {
	final Audio63899 audio;

	BlinkRunnable6(Audio63899 audio) {
		this.audio = audio;
	}

	public final void run() {
		if (this.audio.blinkView != null) {
			if (this.audio.showBlinkView) {
				this.audio.blinkView.setVisibility(View.VISIBLE);
			} else {
				this.audio.blinkView.setVisibility(View.INVISIBLE);
			}
			// The flag flips after each run, so the next run shows the opposite state.
			this.audio.showBlinkView = !this.audio.showBlinkView;
		}
	}
}

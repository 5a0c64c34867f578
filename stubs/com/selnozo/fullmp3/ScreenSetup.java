package com.selnozo.fullmp3;

import android.app.Activity;

/**
 * Stand-in for the app builder's per-screen start-up step (run at the end of each screen's
 * onCreate, beside the ad hooks of ActivityLifecycleHelper). This build has nothing to set up.
 */
final class ScreenSetup {

	private ScreenSetup() {
	}

	static void apply(Activity activity) {
	}
}

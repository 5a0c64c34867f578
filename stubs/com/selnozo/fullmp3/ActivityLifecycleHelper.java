package com.selnozo.fullmp3;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * Stand-in for the app builder's ad and analytics hooks, which the screens call at each step of
 * their life and hand their content layout for a banner. This build has no ad or analytics
 * service, so the hooks do nothing.
 */
final class ActivityLifecycleHelper {

	private ActivityLifecycleHelper() {
	}

	static void onCreate(Activity activity, LinearLayout contentLayout) {
	}

	static void onStart(Activity activity) {
	}

	static void onRestart() {
	}

	static void onResume(Activity activity) {
	}

	static void onPause(Activity activity) {
	}

	static void onStop(Activity activity) {
	}

	static void onDestroy(Activity activity) {
	}

	static void onBackPressed(Activity activity) {
	}
}

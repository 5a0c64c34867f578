package com.selnozo.fullmp3;

/** Stand-in for the app builder's analytics switch: this build has no analytics, so it is off. */
final class AnalyticsSettings {

	private AnalyticsSettings() {
	}

	static boolean isEnabled() {
		return false;
	}
}

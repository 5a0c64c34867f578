package com.selnozo.fullmp3;

/** The cache settings this build was made with; the app has no screen to change them. */
final class CachePreferences {

	private CachePreferences() {
	}

	/** Downloaded tracks are kept while the player may still use them. */
	static boolean isCachingEnabled() {
		return true;
	}

	/** Queued downloads are not started by a screen's cache pass. */
	static boolean isAutoDownloadEnabled() {
		return false;
	}
}

package com.selnozo.fullmp3;

/**
 * What a playlist manager is doing or last did; kept by name in its SharedPreferences and sent
 * in its broadcasts' STATUS extra.
 */
public enum PlaylistStatus {
	UNKNOWN,
	LOADING, FRESH, STALE, NOT_FOUND, ERROR_LOADING, CANCELLED_LOADING,
	EXPANDING, EXPANDED, ERROR_EXPANDING, CANCELLED_EXPANDING,
	SAVING, SAVED, ERROR_SAVING
}

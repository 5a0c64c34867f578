package com.selnozo.fullmp3;

/** Where a track's download into the cache stands; broadcast by name. */
public enum CacheState {
	/**
	 * Renaming a constant changes the value that is broadcast.
	 */
	NONE, QUEUED, DOWNLOADING, DOWNLOADED, CANCELLED, ERROR, READY,
	/** A cached track the player is on. */
	PLAYING, STREAMING, PAUSED, STOPPED
}

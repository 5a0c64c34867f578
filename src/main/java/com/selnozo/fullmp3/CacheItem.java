package com.selnozo.fullmp3;

/** One entry of the cache map: where a track's file goes and how its download stands. */
public class CacheItem {

	/**
	 * All callers of empty() share this one instance, so its fields must never be written.
	 */
	private static final CacheItem EMPTY = new CacheItem();

	String path = "";
	CacheState state = CacheState.NONE;
	int progress;
	int total;
	boolean downloaded;

	public boolean isDownloaded() {
		return downloaded;
	}

	public CacheState getState() {
		return state;
	}

	/** The entry of a track that the cache doesn't hold. */
	public static CacheItem empty() {
		return EMPTY;
	}
}

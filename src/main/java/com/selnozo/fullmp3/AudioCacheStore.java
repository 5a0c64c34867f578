package com.selnozo.fullmp3;

/** The cache of downloaded tracks, one entry for each track's URI. */
public interface AudioCacheStore {
	CacheItem getCacheItem(String fromUri);

	String getCacheDirectory();

	void setCacheListener(CacheListener listener);

	void setItemProgress(String fromUri, int progress);

	/**
	 * In AudioCacheMap the total is stored before the state, so a listener told of the change
	 * finds it already set.
	 */
	void setItemState(String fromUri, int newTotal, CacheState newStatus);

	void setItemStatus(String fromUri, CacheState newStatus);

	void setItemPath(String fromUri, String toPath);

	boolean hasItem(String fromUri);

	/** True when the track has been downloaded. */
	boolean isCached(String fromUri);

	CacheState getItemStatus(String fromUri);

	String getItemPath(String fromUri);

	String getTempPath(String fromUri);

	/** A path in the cache directory for the track's file. */
	String createItemPath(String fromUri);

	void setItemDownloaded(String fromUri, boolean isDownloaded);
}

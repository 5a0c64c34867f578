package com.selnozo.fullmp3;

/** Told by a cache map when one of its entries changes state. */
public interface CacheListener {
	/**
	 * fromUri is the key the changed entry is stored under.
	 */
	void onStatusChanged(String fromUri, CacheState newStatus);
}

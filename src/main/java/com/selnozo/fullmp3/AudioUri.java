package com.selnozo.fullmp3;

/** The kind of a track, as the track-type arrays name it in lower case. */
public enum AudioUri {
	ASSET, FILE, STREAM;

	/**
	 * Only STREAM is live; ASSET and FILE are not.
	 */
	public boolean isLiveStream() {
		return this == STREAM;
	}
}

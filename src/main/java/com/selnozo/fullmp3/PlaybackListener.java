package com.selnozo.fullmp3;

/**
 * Told on the main thread how a live stream's status lookup ended: with the status, or with the
 * stream's URI and one of {@link MetadataFetchTask}'s negative error codes.
 */
interface PlaybackListener {

	void onTrackLoaded(TrackInfo2 trackInfo);

	/**
	 * Called instead of onTrackLoaded, never both, for one lookup.
	 */
	void onError(String uri, int errorCode);
}

package com.selnozo.fullmp3;

/** Told on the main thread what a track's tags are, or null when they could not be read. */
interface TrackInfoListener2 {

	/**
	 * Implementations must handle null, which RemoteDownloadTask passes on any read failure.
	 */
	void onTrackInfo(TrackInfo trackInfo);
}

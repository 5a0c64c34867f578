package com.selnozo.fullmp3;

/**
 * A live stream's server status, as a SHOUTcast server's /7.html reports it: listeners, source
 * status, bitrate and the song on air. {@link #empty()} stands for "no status" and is compared
 * by identity.
 */
final class TrackInfo2 {

	/**
	 * Built once; another all-zero instance is not "empty" to callers that compare by identity.
	 */
	private static final TrackInfo2 EMPTY = new TrackInfo2(0, 0, 0, 0, 0, 0, "");

	private final int currentListeners;
	private final int status;
	private final int peakListeners;
	private final int maxListeners;
	private final int uniqueListeners;
	private final int bitrate;
	private final String songTitle;

	/** The fields in the order of the status line: currentlisteners,status,peak,max,unique,bitrate,songtitle. */
	TrackInfo2(int currentListeners, int status, int peakListeners, int maxListeners,
			int uniqueListeners, int bitrate, String songTitle) {
		this.currentListeners = currentListeners;
		this.status = status;
		this.peakListeners = peakListeners;
		this.maxListeners = maxListeners;
		this.uniqueListeners = uniqueListeners;
		this.bitrate = bitrate;
		// getSongTitle therefore never returns null.
		this.songTitle = songTitle != null ? songTitle : "";
	}

	/** The one shared instance meaning "no status"; callers compare with it by identity. */
	static TrackInfo2 empty() {
		return EMPTY;
	}

	int getCurrentListeners() {
		return currentListeners;
	}

	/** 1 while a source feeds the server (online), 0 without one (offline). */
	int getStatus() {
		return status;
	}

	int getPeakListeners() {
		return peakListeners;
	}

	int getMaxListeners() {
		return maxListeners;
	}

	int getUniqueListeners() {
		return uniqueListeners;
	}

	/** In kbit/s. */
	int getBitrate() {
		return bitrate;
	}

	/** The song on air, or "" when the server names none. */
	String getSongTitle() {
		return songTitle;
	}
}

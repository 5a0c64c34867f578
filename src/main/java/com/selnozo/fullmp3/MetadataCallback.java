package com.selnozo.fullmp3;

/**
 * Receives load results for one item on behalf of an Audio64571 activity; both references are
 * fixed at construction.
 */
final class MetadataCallback implements PlaybackListener {

	MetadataCallback(Audio64571 audio64571, AudioItem item) {
		activity = audio64571;
		this.item = item;
	}

	@Override
	public final void onTrackLoaded(TrackInfo2 trackinfo) {
		// Passes the bound item along with the loaded track so the activity can match the result
		// to the item that was requested.
		activity.fetchTrackInfo(item, trackinfo);
	}

	@Override
	public final void onError(String uri, int errorCode) {
		// Only codes -1 and -3 record the failing input on the activity; every other code leaves
		// lastBad7Html unchanged.
		switch (errorCode) {
		case -1:
		case -3:
			// Only the latest failing uri is kept; each later failure with these codes overwrites
			// it.
			activity.lastBad7Html = uri;
			break;
		}
	}

	final Audio64571 activity;
	final AudioItem item;
}

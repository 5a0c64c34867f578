package com.selnozo.fullmp3;

/**
 * Receives load results for one item on behalf of an Audio63255 activity; both references are
 * fixed at construction.
 */
final class ItemLoadListener implements PlaybackListener {

	ItemLoadListener(Audio63255 audio63255, AudioItem audioitem2) {
		activity = audio63255;
		item = audioitem2;
	}

	@Override
	public final void onTrackLoaded(TrackInfo2 trackinfo) {
		// Passes the bound item along with the loaded track so the activity can match the result
		// to the item that was requested.
		Audio63255.access$3700(activity, item, trackinfo);
	}

	@Override
	public final void onLoadError(String s, int i) {
		// Only codes -1 and -3 record the failing input on the activity; every other code leaves
		// lastBadHtml unchanged.
		switch (i) {
		case -1:
		case -3:
			activity.lastBadHtml = s;
			break;
		}
		String s1 = (new StringBuilder())
				.append("onError: ").append(i).append(" for: ").append(s)
				.toString();
	}

	final Audio63255 activity;
	final AudioItem item;
}

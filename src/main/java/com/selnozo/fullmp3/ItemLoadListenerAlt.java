/*
 * Forwards a loaded track for its item to postTrackInfo; on error codes -1 or -3 it stores the uri
 * in lastBadHtml, and all other codes are ignored.
 */
package com.selnozo.fullmp3;

final class ItemLoadListenerAlt implements PlaybackListener {

	ItemLoadListenerAlt(Audio63262 audio63262, AudioItem item) {
		activity = audio63262;
		this.item = item;
	}

	@Override
	public final void onTrackLoaded(TrackInfo2 trackinfo) {
		activity.postTrackInfo(item, trackinfo);
	}

	@Override
	public final void onError(String uri, int errorCode) {
		switch (errorCode) {
		case -1:
		case -3:
			activity.lastBadHtml = uri;
			break;
		}
	}

	final Audio63262 activity;
	final AudioItem item;
}

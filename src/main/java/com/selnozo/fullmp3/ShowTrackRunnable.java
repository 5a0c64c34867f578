/*
 * Closes dialog 3 and has Audio63262.setTrackInfo fill the fields from the item and track. It then
 * resets scroll to the top and marks track info as shown before opening dialog 2.
 */
package com.selnozo.fullmp3;

/**
 * Shows dialog 2 for a loaded track.
 */
final class ShowTrackRunnable implements Runnable {

	ShowTrackRunnable(Audio63262 audio63262, AudioItem audioitem2, TrackInfo2 trackinfo2) {
		activity = audio63262;
		item = audioitem2;
		track = trackinfo2;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		Audio63262.setTrackInfo(activity, item, track);
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}

	final Audio63262 activity;
	final AudioItem item;
	final TrackInfo2 track;
}

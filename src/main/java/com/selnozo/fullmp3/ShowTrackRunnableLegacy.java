/*
 * Closes dialog 3, passes the item and track to Audio63270.access$3200 and calls access$4600, then
 * opens dialog 2. Only after the dialog is shown does it pass the item's id to access$4100.
 */
package com.selnozo.fullmp3;

final class ShowTrackRunnableLegacy implements Runnable {

	ShowTrackRunnableLegacy(Audio63270 audio63270, AudioItem audioitem2, TrackInfo2 trackinfo2) {
		activity = audio63270;
		item = audioitem2;
		track = trackinfo2;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		Audio63270.access$3200(activity, item, track);
		Audio63270.access$4600(activity);
		activity.showingTrackInfo = true;
		activity.showDialog(2);
		Audio63270.access$4100(activity, item.getId());
	}

	final Audio63270 activity;
	final AudioItem item;
	final TrackInfo2 track;
}

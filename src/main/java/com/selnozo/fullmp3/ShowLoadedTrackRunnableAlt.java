/*
 * Closes dialog 3 and clears the metadata task and pending item. It fills the track info fields
 * with only the item's title and description, blanks the rest, resets scroll to the top and opens
 * dialog 2.
 */
package com.selnozo.fullmp3;

final class ShowLoadedTrackRunnableAlt implements Runnable {

	ShowLoadedTrackRunnableAlt(Audio63262 audio63262, AudioItem audioitem2) {
		activity = audio63262;
		item = audioitem2;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		activity.metadataTask = null;
		activity.pendingTrackInfoItem = null;
		activity.trackInfoTitle = item.getTitle();
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getDescription();
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}

	final Audio63262 activity;
	final AudioItem item;
}

package com.selnozo.fullmp3;

/**
 * Opens dialog 2 for an item with only its title and description filled in; all other fields are
 * cleared.
 */
final class ErrorPostRunnable implements Runnable {

	ErrorPostRunnable(Audio64571 audio64571, AudioItem item) {
		activity = audio64571;
		this.item = item;
	}

	@Override
	public final void run() {
		// Dialog 3 is removed before dialog 2 opens, and both task fields are cleared so the
		// finished lookup is no longer tracked.
		activity.removeDialog(3);
		activity.metadataTask = null;
		activity.gettingTrackInfo = null;
		activity.trackInfoTitle = item.getTitle();
		// These fields are reset so that values from the previous item are not shown.
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getDescription();
		// Reset so the new text opens at the top.
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}

	final Audio64571 activity;
	final AudioItem item;
}

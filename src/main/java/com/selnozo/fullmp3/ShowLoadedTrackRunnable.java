package com.selnozo.fullmp3;

/**
 * Opens dialog 2 for an item with only its title and URL filled in; all other fields are cleared.
 */
final class ShowLoadedTrackRunnable implements Runnable {

	ShowLoadedTrackRunnable(Audio63255 audio63255, AudioItem audioitem2) {
		activity = audio63255;
		item = audioitem2;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		Audio63255.access$5000(activity);
		Audio63255.access$5300(activity);
		activity.trackInfoTitle = item.getTitle();
		// These fields are reset so that values from the previous item are not shown.
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoUrl = item.getUrl();
		Audio63255.access$4600(activity);
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}

	final Audio63255 activity;
	final AudioItem item;
}

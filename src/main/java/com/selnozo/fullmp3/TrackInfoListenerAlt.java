package com.selnozo.fullmp3;

/**
 * Turns a track info result into dialog 2 after removing dialog 3. The title and description come
 * from the item, artist, album and year come from the result, and the shoutcast field is blank. A
 * null result leaves those three fields empty.
 */
final class TrackInfoListenerAlt implements TrackInfoListener2 {

	TrackInfoListenerAlt(Audio63262 audio63262, AudioItem audioitem2) {
		activity = audio63262;
		item = audioitem2;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackinfo) {
		activity.removeDialog(3);
		activity.metadataTask = null;
		activity.trackInfoTitle = item.getTitle();
		if (trackinfo != null) {
			activity.trackInfoArtist = trackinfo.getArtist();
			activity.trackInfoAlbum = trackinfo.getAlbum();
			activity.trackInfoYear = trackinfo.getYear();
		} else {
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
		}
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getDescription();
		// Scroll resets to the top and the pending item is cleared before the dialog opens, so a
		// later request starts fresh.
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		activity.pendingTrackInfoItem = null;
		activity.showDialog(2);
	}

	final Audio63262 activity;
	final AudioItem item;
}

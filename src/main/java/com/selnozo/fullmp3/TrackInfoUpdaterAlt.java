/*
 * Opens the track info dialog using only the item's title and description, with the other fields
 * blanked. It first removes dialog 3 and clears the metadata task and pending item, then resets
 * the scroll and shows dialog 2.
 */
package com.selnozo.fullmp3;

final class TrackInfoUpdaterAlt implements Runnable {
	final AudioItem item;
	final Audio63899 audio;

	TrackInfoUpdaterAlt(Audio63899 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}

	public final void run() {
		audio.removeDialog(3);
		audio.clearMetadataTask();
		audio.clearPendingItem();
		audio.trackInfoTitle = item.getTitle();
		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		audio.trackInfoShoutcast = "";
		audio.trackInfoDescription = item.getDescription();
		audio.resetTrackInfoScroll();
		audio.showingTrackInfo = true;
		audio.showDialog(2);
	}
}

package com.selnozo.fullmp3;

/**
 * Opens the info dialog with only title and details, other fields blanked.
 */
final class TrackInfoUpdaterAlt implements Runnable {
	final AudioItem item;
	final Audio63899 audio;

	TrackInfoUpdaterAlt(Audio63899 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}

	public final void run() {
		audio.removeDialog(3);
		audio.access$5000(audio);
		audio.access$5300(audio);
		audio.infoTitle = item.getTitle();
		audio.infoArtist = "";
		audio.infoAlbum = "";
		audio.infoGenre = "";
		audio.infoComment = "";
		audio.infoDetails = item.getDetails();
		audio.access$4600(audio);
		audio.infoDialogShown = true;
		audio.showDialog(2);
	}
}

/*
 * Opens the info dialog using only the item's own title and details, with artist, album, genre and
 * comment blanked. It first removes dialog 3 and calls the two access helpers, then sets
 * infoDialogShown and shows dialog 2.
 */
package com.selnozo.fullmp3;

final class TrackInfoUpdater implements Runnable {
	final AudioItem item;
	final Audio63896 audio;

	TrackInfoUpdater(Audio63896 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}

	public final void run() {
		this.audio.removeDialog(3);
		this.audio.access$5000(audio);
		this.audio.access$5300(audio);
		this.audio.infoTitle = this.item.getTitle();
		this.audio.infoArtist = "";
		this.audio.infoAlbum = "";
		this.audio.infoGenre = "";
		this.audio.infoComment = "";
		this.audio.infoDetails = this.item.getDetails();
		this.audio.access$4600(audio);
		this.audio.infoDialogShown = true;
		this.audio.showDialog(2);
	}
}

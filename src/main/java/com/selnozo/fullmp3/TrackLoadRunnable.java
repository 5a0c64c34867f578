/*
 * Shows the track info dialog for an item and its loaded stream info. It removes dialog 3, fills
 * the fields through fillTrackInfo, resets the scroll, sets showingTrackInfo and then shows dialog
 * 2.
 */
package com.selnozo.fullmp3;

final class TrackLoadRunnable implements Runnable {
	final TrackInfo2 streamInfo;
	final AudioItem audioItem;
	final Audio63899 audio;

	TrackLoadRunnable(Audio63899 audio, AudioItem audioItem, TrackInfo2 streamInfo) {
		this.audio = audio;
		this.audioItem = audioItem;
		this.streamInfo = streamInfo;
	}

	public final void run() {
		this.audio.removeDialog(3);
		this.audio.fillTrackInfo(this.audioItem, streamInfo);
		this.audio.resetTrackInfoScroll();
		this.audio.showingTrackInfo = true;
		this.audio.showDialog(2);
	}
}

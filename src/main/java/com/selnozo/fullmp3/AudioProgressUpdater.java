/*
 * Copies the service's playback position into the seek bar and time label, then reposts the
 * screen's progressUpdater after 1000 ms while playback continues.
 */
package com.selnozo.fullmp3;

final class AudioProgressUpdater implements Runnable {
	final Audio63896 audio;

	AudioProgressUpdater(Audio63896 audio) { this.audio = audio; }

	public final void run() {
		if (this.audio.audioService == null) {
			return;
		}
		// With no seek bar, the runnable returns without reposting, so the update loop ends.
		if (audio.seekBar == null) {
			Audio63896.access$4000();
			return;
		}
		int i = this.audio.audioService.getPosition();
		// A position of -1 still goes to setProgress, but the label shows "0:00" instead of a
		// formatted time.
		if (i != -1) {
			this.audio.seekBar.setProgress(i);
			this.audio.setTimeText(Audio63896.access$3000(i));
		} else {
			this.audio.seekBar.setProgress(i);
			this.audio.setTimeText("0:00");
		}
		if (this.audio.audioService.isPlaying()) {
			this.audio.seekBar.postDelayed(this.audio.progressUpdater, 1000L);
		}
	}
}

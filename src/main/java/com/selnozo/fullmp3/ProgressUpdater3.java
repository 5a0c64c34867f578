/*
 * Copies the playback position into the seek bar and the current-time label, formatting it with
 * TimeFormatter. While the service is playing, it reposts the screen's progressUpdater after 1000
 * ms; otherwise the loop ends.
 */
package com.selnozo.fullmp3;

final class ProgressUpdater3 implements Runnable {
	final Audio63899 audio;

	ProgressUpdater3(Audio63899 audio) {
		this.audio = audio;
	}


	public final void run() {
		if (this.audio.audioService == null) {
			return;
		}
		if (this.audio.seekBar == null) {
			return;
		}
		int position = this.audio.audioService.getPosition();
		// A position of -1 still goes to setProgress, but the label shows "0:00".
		if (position != -1) {
			this.audio.seekBar.setProgress(position);
			this.audio.setCurrentTime(TimeFormatter.format(position));
		} else {
			this.audio.seekBar.setProgress(position);
			this.audio.setCurrentTime("0:00");
		}
		if (this.audio.audioService.isPlaying()) {
			this.audio.seekBar.postDelayed(this.audio.progressUpdater, 1000L);
		}
	}
}

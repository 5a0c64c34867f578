/*
 * Responds only to drags by the user. It seeks the service only while the playlist is playing, but
 * always updates the time label, so a drag shows the time even when no seek happens. setProgress
 * calls from the progress updaters arrive with fromUser false and are ignored, so they never cause
 * a seek.
 */
package com.selnozo.fullmp3;

import android.widget.SeekBar;

final class SeekBarChangeHandler implements SeekBar.OnSeekBarChangeListener {
	final Audio63899 audio;

	SeekBarChangeHandler(Audio63899 audio) {
		this.audio = audio;
	}

	public final void onProgressChanged(SeekBar seekBar,
			int progress, boolean fromUser) {
		if ((fromUser) && (this.audio.audioService != null)) {
			if (audio.isPlayingPlaylist())  {
				audio.audioService.seekTo(progress);
			}
			audio.setCurrentTime(TimeFormatter.format(progress));
		}
	}

	public final void onStartTrackingTouch(SeekBar seekBar) {
	}

	public final void onStopTrackingTouch(SeekBar seekBar) {
	}
}

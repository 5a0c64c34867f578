/*
 * Only user drags with a bound service act: they seek when the activity is playing its playlist,
 * and they update the time label in every case. Touch start and stop do nothing.
 */
package com.selnozo.fullmp3;

import android.widget.SeekBar;

final class SeekBarListener2 implements android.widget.SeekBar.OnSeekBarChangeListener {

	SeekBarListener2(Audio63262 audio63262) {
		activity = audio63262;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (fromUser && activity.audioService != null) {
			if (activity.isPlayingPlaylist())
				activity.audioService.seekTo(progress);
			activity.setCurrentTime(TimeFormatter.format(progress));
		}
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekbar) {
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekbar) {
	}

	final Audio63262 activity;
}

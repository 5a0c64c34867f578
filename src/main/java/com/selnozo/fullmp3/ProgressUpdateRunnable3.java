/*
 * Copies the service's playback position into the seek bar and time label. It reposts the
 * activity's positionUpdater one second later only while playing, so updates stop once playback
 * stops.
 */
package com.selnozo.fullmp3;

final class ProgressUpdateRunnable3 implements Runnable {

	ProgressUpdateRunnable3(Audio63262 audio63262) {
		activity = audio63262;
	}

	@Override
	public final void run() {
		if (activity.audioService != null) {
			if (activity.seekBar != null) {
				int position = activity.audioService.getPosition();
				// A position of -1 is shown as 0:00 instead of being formatted.
				if (position != -1) {
					activity.seekBar.setProgress(position);
					activity.setCurrentTime(TimeFormatter.format(position));
				} else {
					activity.seekBar.setProgress(position);
					activity.setCurrentTime("0:00");
				}
				if (activity.audioService.isPlaying())
					activity.seekBar.postDelayed(activity.positionUpdater,
						1000L);
			}
		}
	}

	final Audio63262 activity;
}

package com.selnozo.fullmp3;

import android.widget.Toast;

/**
 * Closes dialog 3 and shows a long toast reporting the failure.
 */
final class TrackInfoErrorRunnableAlt implements Runnable {

	TrackInfoErrorRunnableAlt(Audio63262 audio63262) {
		activity = audio63262;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		// The duration argument 1 is Toast.LENGTH_LONG.
		Toast.makeText(activity, R.string.unable_to_get_track_info, 1).show();
	}

	final Audio63262 activity;
}

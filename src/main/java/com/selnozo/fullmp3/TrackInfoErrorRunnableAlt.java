/*
 * Removes dialog 3 and shows the unable_to_get_track_info message as a long toast on the activity.
 */
package com.selnozo.fullmp3;

import android.widget.Toast;

final class TrackInfoErrorRunnableAlt implements Runnable {

	TrackInfoErrorRunnableAlt(Audio63262 audio63262) {
		activity = audio63262;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}

	final Audio63262 activity;
}

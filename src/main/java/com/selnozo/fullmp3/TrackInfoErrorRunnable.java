/*
 * Removes dialog 3 and shows the unable_to_get_track_info toast; the literal 1 is
 * Toast.LENGTH_LONG.
 */
package com.selnozo.fullmp3;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable {

	TrackInfoErrorRunnable(Audio63255 audio63255) {
		activity = audio63255;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info, 1).show();
	}

	final Audio63255 activity;
}

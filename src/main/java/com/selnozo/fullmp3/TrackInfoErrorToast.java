/*
 * Removes dialog 3 and shows a long toast saying the track info could not be fetched.
 */
package com.selnozo.fullmp3;

import android.widget.Toast;

final class TrackInfoErrorToast implements Runnable {
	final Audio63896 audio;

	TrackInfoErrorToast(Audio63896 audio) {
		this.audio = audio;
	}

	public final void run() {
		this.audio.removeDialog(3);
		// The literal 1 is the value of Toast.LENGTH_LONG.
		Toast.makeText(this.audio, R.string.unable_to_get_track_info, 1)
				.show();
	}
}

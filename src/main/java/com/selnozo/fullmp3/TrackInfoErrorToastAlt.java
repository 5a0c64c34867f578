/*
 * Removes dialog 3 and shows a long toast saying the track info could not be fetched.
 */
package com.selnozo.fullmp3;

import android.widget.Toast;

final class TrackInfoErrorToastAlt implements Runnable {
	final Audio63899 audio;

	TrackInfoErrorToastAlt(Audio63899 audio) {
		this.audio = audio;
	}

	public final void run() {
		audio.removeDialog(3);
		Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}

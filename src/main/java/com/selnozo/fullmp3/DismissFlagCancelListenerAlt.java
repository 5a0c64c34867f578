/*
 * When the track info dialog is cancelled rather than closed with a button, this clears the
 * Audio63899 screen's showingTrackInfo flag.
 */
package com.selnozo.fullmp3;

import android.content.DialogInterface;

final class DismissFlagCancelListenerAlt implements DialogInterface.OnCancelListener {
	final Audio63899 audio;

	DismissFlagCancelListenerAlt(Audio63899 audio) {
		this.audio = audio;
	}

	public final void onCancel(DialogInterface dialog) {
		audio.showingTrackInfo = false;
	}

}

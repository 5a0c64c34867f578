/*
 * When any button of the track info dialog is clicked, this clears the Audio63899 screen's
 * showingTrackInfo flag, whichever button it was.
 */
package com.selnozo.fullmp3;

import android.content.DialogInterface;

final class DismissFlagClickListenerAlt implements DialogInterface.OnClickListener {
	final Audio63899 audio;

	DismissFlagClickListenerAlt(Audio63899 audio) { this.audio = audio; }

	public final void onClick(DialogInterface dialog, int which) { this.audio.showingTrackInfo = false; }
}

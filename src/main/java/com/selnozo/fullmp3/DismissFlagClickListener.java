/*
 * When any button of the info dialog is clicked, this clears the Audio63896 screen's
 * infoDialogShown flag, whichever button it was.
 */
package com.selnozo.fullmp3;

import android.content.DialogInterface;

final class DismissFlagClickListener implements DialogInterface.OnClickListener {
	final Audio63896 audio;

	DismissFlagClickListener(Audio63896 audio) { this.audio = audio; }

	public final void onClick(DialogInterface dialog, int which) { this.audio.infoDialogShown = false; }
}

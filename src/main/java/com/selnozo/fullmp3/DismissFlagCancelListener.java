/*
 * When the info dialog is cancelled rather than closed with a button, this clears the Audio63896
 * screen's infoDialogShown flag.
 */
package com.selnozo.fullmp3;

import android.content.DialogInterface;

final class DismissFlagCancelListener implements DialogInterface.OnCancelListener {
	final Audio63896 audio;

	DismissFlagCancelListener(Audio63896 audio) {
		this.audio = audio;
	}

	public final void onCancel(DialogInterface dialog) {
		this.audio.infoDialogShown = false;
	}

}

/*
 * When the loading dialog is cancelled, this interrupts the running info task, calls access$5300
 * and access$5000, and removes dialog 3; with no task, it does nothing.
 */
package com.selnozo.fullmp3;

import android.content.DialogInterface;

final class LoadCancelListener implements DialogInterface.OnCancelListener {
	final Audio63896 audio;

	LoadCancelListener(Audio63896 audio) {
		this.audio = audio;
	}

	public final void onCancel(DialogInterface dialog) {
		if (this.audio.infoTask != null) {
			this.audio.infoTask.cancel(true);
			this.audio.access$5300(audio);
			this.audio.access$5000(audio);
			this.audio.removeDialog(3);
		}
	}
}

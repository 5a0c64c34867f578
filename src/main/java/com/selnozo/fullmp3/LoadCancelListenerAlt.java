package com.selnozo.fullmp3;

import android.content.DialogInterface;

/**
 * Cancelling the loading dialog stops the info task; with no task, nothing happens.
 */
final class LoadCancelListenerAlt implements DialogInterface.OnCancelListener {
	final Audio63899 audio;

	LoadCancelListenerAlt(Audio63899 audio) {
		this.audio = audio;
	}

	public final void onCancel(DialogInterface dialog) {
		if (audio.infoTask != null) {
			audio.infoTask.cancel(true);
			audio.access$5300(audio);
			audio.access$5000(audio);
			audio.removeDialog(3);
		}
	}
}
